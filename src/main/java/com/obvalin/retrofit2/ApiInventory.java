/*
 * Holds the request paths that ApiInterface names in its Retrofit annotations, one String constant
 * per endpoint. Retrofit resolves each path against the base URL the way a link is resolved
 * against a page address. A leading slash starts from the host root and discards the base URL's
 * path, while a path without one is appended to the base URL's directory. The server matches these
 * strings exactly, so editing one changes which endpoint a request reaches.
 */
package com.obvalin.retrofit2;

/**
 * Package-private, so these constants are visible only inside com.obvalin.retrofit2. Interface
 * fields are implicitly public static final, which lets Retrofit annotations use them as constant
 * expressions.
 */
interface ApiInventory {

    /**
     * Absolute path: with a base URL whose path is /x/, this resolves to /fleet_login at the host
     * root, not to /x/fleet_login.
     */
    String FLEET_LOGIN = "/fleet_login";
    String RESEND_OTP = "/resend_signup_otp";
    String VERIFY_OTP = "/verify_fleet_signup_otp";
    String FLEET_SIGNUP = "/fleet_signup";
    String FLEET_LOGOUT = "/fleet_logout";
    String PUNCH_IN_OUT = "/punch_in_out";
    String EDIT_PROFILE_INFORMATION = "/edit_profile_information2";
    String VIEW_TASK_VIA_ID = "/view_task_via_id";
    String VIEW_TASKS_FOR_DATE = "/view_tasks_for_date";
    String FLEET_CHANGE_PASSWORD = "/fleet_change_password";
    String FLEET_FORGOT_PASSWORD_FROM_EMAIL = "/fleet_forgot_password_from_email";
    String FLEET_ACCESS_TOKEN_LOGIN = "/fleet_access_token_login";

    String VIEW_TASK_HISTORY = "/view_task_history";
    String VIEW_TASK_HISTORY_DATA = "/view_task_history_data";
    String GET_FLEET_HISTORY = "/get_fleet_history";
    String UPDATE_TASK_DETAIL = "/update_task_detail";
    String GET_RELATED_TASK = "/get_related_tasks_fleet";
    String GET_TEAMS_TAGS_ONSIGNUP = "/get_teams_tags_onsignup";
    String VERIFY_TASK_OTP = "/verify_task_otp";
    String GET_TEMPLATES = "/get_templates";
    String SUBMIT_SIGNUP_TEMPLATE = "/submit_signup_template";
    String GET_SUPPORT_EMAIL = "/get_support_email";
    String UPDATE_CUSTOM_FIELDS = "/update_custom_fields";
    String FLEET_CREATE_TASK = "/fleet_create_multiple_tasks";
    String SCAN_TASKS = "/scan_tasks";
    String UPDATE_OFFLINE_DATA = "/update_offline_data";
    String UPLOAD_REFERENCE_IMAGES = "/upload_reference_images";
    String ADD_TASK_DETAILS = "/add_task_details";
    String UPDATE_TABLE_CUSTOM_FIELDS = "/update_tb_custom_field";
    String DELETE_TASK_DETAIL = "/delete_task_detail";
    String GENERATE_OPENTOK_SESSION = "/generate_fleet_to_customer_opentok_session";
    String RECORD_VIDEO = "/record_opentok_video_call";
    String CHANGE_OPENTOK_STATUS = "/change_opentok_status";
    String STOP_RECORDING = "/stop_recording";
    /**
     * Has no leading slash, so it resolves beneath the base URL's path; adding a slash would move
     * the request to the host root.
     */
    String FORGOT_PASSWORD_VIA_PHONE = "forgot_password_by_phone";
    String ACKNOWLEDGE_SIGNUP_VERIFICATION = "/acknowledge_signup_verification";

    String REGISTER_STRIPE_ACCOUNT = "/register_stripe_account";
    String GET_STRIPE_DETAILS_FLEET = "/get_stripe_details_fleet";
    String UPDATE_STRIPE_DETAILS_FLEET = "/update_stripe_details_fleet";
    /**
     * Multi-segment absolute path: the inner slash is sent as a path separator, so the request
     * addresses /stripe_connect/read_transfer_history_fleet from the host root.
     */
    String READ_TRANSFER_HISTORY_FLEET = "/stripe_connect/read_transfer_history_fleet";
    String FETCH_FLEET_JOB_REPORT = "/fetch_fleet_job_report";
    String FETCH_FLEET_WEEKLY_JOB_REPORT = "/fetch_fleet_weekly_job_report";
    String DELETE_STRIPE_ACCOUNT = "/delete_stripe_account";

    String GET_ATTENDANCE_HISTORY = "/get_attendance_history";
    String GET_WEEK_AVAILABILITY = "/get_week_availablilty";
    String SET_DAY_AVAILABILITY = "/set_day_availablilty";

    String UPDATE_STRIPE_DOCS_FLEET = "/update_stripe_docs_fleet";
    String UPLOAD_USER_RATING = "/add_ratings";
    String REPORT_PUNCH_IN_ISSUE = "/report_punch_in_issue";
    String UPDATE_FLEET_CONSENT = "/update_fleet_consent";
    String SUBMIT_FLEET_RIGHT = "/submit_fleet_right";

    String GET_EXTRAS= "/get_extras";
    String GET_NEW_TASKS= "/get_new_tasks";

    String UPDATE_FLEET_LOCATION= "/update_fleet_location";

    String KWIKSTER_PENDING_AMT = "/fleet/getCodKwiksterPendingAmount";
    String CHANGE_FLEET_STATUS = "/change_fleet_status";
    String CHANGE_JOB_STATUS = "/change_job_status";
    String AGENT_WALLET = "/fleet/agentWallet";
    /**
     * Relative and multi-segment: under a base path of /x/, this becomes /x/api/v2/fleet_signup.
     */
    String FLEET_SIGNUP_MULTIPART = "api/v2/fleet_signup";
    String VIEW_TASKS = "/view_tasks";
    String VIEW_SIGNUP_FLEET = "/view_signup_fleet";
    String MASKING = "/masking";

    String UPLOAD_REFERENCE_DOCUMENTS = "/upload_docs";
    String INSERT_CHECKR_FLEET = "/insert_checkr_fleet";
    String AUTHENTICATE_FACE_IMAGE = "/authenticate_face_image";

    /**
     * These absolute paths resolve against the host of whichever base URL the Retrofit instance
     * uses, so they reach the place service only when that base URL names its host.
     */
    String GOOGLE_AUTOCOMPLETE_API = "/maps/api/place/autocomplete/json";
    String GOOGLE_PLACE_DETAILS_API = "/maps/api/place/details/json";

    /**
     * Relative paths, as here and on the next constant, resolve beneath the base URL's path rather
     * than at the host root.
     */
    String GET_CONTACT_DETAILS = "get_contact_us_info";

    String SET_FRESHCHAT_RESTORE_ID="add_freshchat_restore_id";

    String GET_ALL_LANG = "/jungle/get_languages";
    String FETCH_CONFIG_IMAGES = "/fetchConfigurationImages";
    String GET_APP_TRANSLATIONS = "/jungle/get_app_translations";
}
