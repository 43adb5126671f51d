/*
 * Declares the HTTP contract that Retrofit turns into a client: each method becomes one request
 * whose path is a constant from ApiInventory, and calling a method only builds a Call that the
 * caller must then execute or enqueue. Most methods POST a form body built from a string map, some
 * POST multipart bodies built from RequestBody parts, and the rest are GETs whose map becomes the
 * query string. Most methods send the caller's language as an accept-language header, which
 * Retrofit omits when the value is null. Backend responses are typed as CommonResponse, while the
 * two place lookups decode into AutoComplete and PlaceDetails, so the converter on the Retrofit
 * instance must handle all three.
 */
package com.obvalin.retrofit2;

import com.obvalin.utility.placeapi.AutoComplete;
import com.obvalin.utility.placeapi.PlaceDetails;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;

/**
 * Retrofit.create builds an implementation of this interface at runtime from the annotations on
 * each method. A returned Call can run only once, so retrying needs call.clone().
 */
public interface ApiInterface {

    @FormUrlEncoded
    @POST(ApiInventory.FLEET_LOGIN)
    Call<CommonResponse> fleetLogin(@Header("accept-language") String acceptLanguage, @FieldMap Map<String, String> requestMap);

    @FormUrlEncoded
    @POST(ApiInventory.RESEND_OTP)
    Call<CommonResponse> resendOTP(@Header("accept-language") String acceptLanguage, @FieldMap Map<String, String> requestMap);

    @FormUrlEncoded
    @POST(ApiInventory.VERIFY_OTP)
    Call<CommonResponse> verifyOTP(@Header("accept-language") String acceptLanguage, @FieldMap Map<String, String> requestMap);

    @FormUrlEncoded
    @POST(ApiInventory.FLEET_SIGNUP)
    Call<CommonResponse> fleetSignUp(@Header("accept-language") String acceptLanguage, @FieldMap Map<String, String> requestMap);

    @FormUrlEncoded
    @POST(ApiInventory.FLEET_LOGOUT)
    Call<CommonResponse> fleetLogout(@Header("accept-language") String acceptLanguage, @FieldMap Map<String, String> requestMap);

    @FormUrlEncoded
    @POST(ApiInventory.FLEET_FORGOT_PASSWORD_FROM_EMAIL)
    Call<CommonResponse> fleetForgotPassword(@Header("accept-language") String acceptLanguage, @FieldMap Map<String, String> requestMap);

    @FormUrlEncoded
    @POST(ApiInventory.FLEET_CHANGE_PASSWORD)
    Call<CommonResponse> changePassword(@Header("accept-language") String acceptLanguage, @FieldMap Map<String, String> requestMap);

    @FormUrlEncoded
    @POST(ApiInventory.FLEET_ACCESS_TOKEN_LOGIN)
    Call<CommonResponse> fleetAccessTokenLogin(@Header("accept-language") String acceptLanguage, @FieldMap Map<String, String> requestMap);

    /**
     * Multipart POST: each map key names one part and its RequestBody supplies that part's content
     * and media type, so files and text fields travel in one request. A null key or value is
     * rejected as with the form methods. The parameter is declared as HashMap, so callers must
     * pass a HashMap rather than any Map.
     */
    @Multipart
    @POST(ApiInventory.PUNCH_IN_OUT)
    Call<CommonResponse> punchInOut(@Header("accept-language") String acceptLanguage, @PartMap HashMap<String, RequestBody> requestMap);

    /**
     * Shares its path constant with uploadProfilePic. This method sends an
     * application/x-www-form-urlencoded body, the other a multipart/form-data body, so the same
     * endpoint receives either kind depending on which one is called.
     */
    @FormUrlEncoded
    @POST(ApiInventory.EDIT_PROFILE_INFORMATION)
    Call<CommonResponse> editProfile(@Header("accept-language") String acceptLanguage, @FieldMap Map<String, String> requestMap);

    /**
     * Multipart variant of editProfile, used when the request has to carry RequestBody parts such
     * as image data.
     */
    @Multipart
    @POST(ApiInventory.EDIT_PROFILE_INFORMATION)
    Call<CommonResponse> uploadProfilePic(@Header("accept-language") String acceptLanguage, @PartMap HashMap<String, RequestBody> requestMap);

    @FormUrlEncoded
    @POST(ApiInventory.VIEW_TASK_VIA_ID)
    Call<CommonResponse> viewTaskViaId(@Header("accept-language") String acceptLanguage, @FieldMap Map<String, String> requestMap);

    @FormUrlEncoded
    @POST(ApiInventory.VIEW_TASKS_FOR_DATE)
    Call<CommonResponse> viewTaskForDate(@Header("accept-language") String acceptLanguage, @FieldMap Map<String, String> requestMap);

    @FormUrlEncoded
    @POST(ApiInventory.UPDATE_FLEET_LOCATION)
    Call<CommonResponse> updateFleetLocation(@Header("accept-language") String acceptLanguage, @FieldMap Map<String, String> requestMap);

    @FormUrlEncoded
    @POST(ApiInventory.VIEW_TASK_HISTORY)
    Call<CommonResponse> viewTaskHistory(@Header("accept-language") String acceptLanguage, @FieldMap Map<String, String> requestMap);

    @FormUrlEncoded
    @POST(ApiInventory.VIEW_TASK_HISTORY_DATA)
    Call<CommonResponse> viewTaskHistoryData(@Header("accept-language") String acceptLanguage, @FieldMap Map<String, String> requestMap);

    @FormUrlEncoded
    @POST(ApiInventory.GET_FLEET_HISTORY)
    Call<CommonResponse> getPathForDate(@Header("accept-language") String acceptLanguage, @FieldMap Map<String, String> requestMap);

    @Multipart
    @POST(ApiInventory.UPDATE_TASK_DETAIL)
    Call<CommonResponse> updateTaskDetail(@Header("accept-language") String acceptLanguage, @PartMap HashMap<String, RequestBody> requestMap);

    @FormUrlEncoded
    @POST(ApiInventory.GET_RELATED_TASK)
    Call<CommonResponse> getRelatedTask(@Header("accept-language") String acceptLanguage, @FieldMap Map<String, String> requestMap);

    @FormUrlEncoded
    @POST(ApiInventory.GET_TEAMS_TAGS_ONSIGNUP)
    Call<CommonResponse> getTeamTagsOnSignup(@Header("accept-language") String acceptLanguage, @FieldMap Map<String, String> fieldMap);

    @FormUrlEncoded
    @POST(ApiInventory.VERIFY_TASK_OTP)
    Call<CommonResponse> verifyTaskOtp(@Header("accept-language") String acceptLanguage, @FieldMap Map<String, String> fieldMap);

    @FormUrlEncoded
    @POST(ApiInventory.GET_TEMPLATES)
    Call<CommonResponse> getTemplates(@Header("accept-language") String acceptLanguage, @FieldMap Map<String, String> fieldMap);

    @FormUrlEncoded
    @POST(ApiInventory.SUBMIT_SIGNUP_TEMPLATE)
    Call<CommonResponse> submitSignUpTemplate(@Header("accept-language") String acceptLanguage, @FieldMap Map<String, String> fieldMap);

    @FormUrlEncoded
    @POST(ApiInventory.GET_SUPPORT_EMAIL)
    Call<CommonResponse> getSupportEmail(@Header("accept-language") String acceptLanguage, @FieldMap Map<String, String> fieldMap);

    @Multipart
    @POST(ApiInventory.UPDATE_CUSTOM_FIELDS)
    Call<CommonResponse> updateCustomFields(@Header("accept-language") String acceptLanguage, @PartMap HashMap<String, RequestBody> requestMap);

    @FormUrlEncoded
    @POST(ApiInventory.FLEET_CREATE_TASK)
    Call<CommonResponse> createTask(@Header("accept-language") String acceptLanguage, @FieldMap Map<String, String> fieldMap);

    @FormUrlEncoded
    @POST(ApiInventory.SCAN_TASKS)
    Call<CommonResponse> scanTasks(@Header("accept-language") String acceptLanguage, @FieldMap Map<String, String> fieldMap);

    @FormUrlEncoded
    @POST(ApiInventory.UPDATE_OFFLINE_DATA)
    Call<CommonResponse> updateOfflineData(@Header("accept-language") String acceptLanguage, @FieldMap Map<String, String> fieldMap);

    /**
     * Multipart POST to the reference-image upload path, shaped like getDocumentUrl, which posts
     * to the documents path instead.
     */
    @Multipart
    @POST(ApiInventory.UPLOAD_REFERENCE_IMAGES)
    Call<CommonResponse> getImageUrl(@Header("accept-language") String acceptLanguage, @PartMap HashMap<String, RequestBody> requestMap);

    @Multipart
    @POST(ApiInventory.ADD_TASK_DETAILS)
    Call<CommonResponse> addTaskDetails(@Header("accept-language") String acceptLanguage, @PartMap HashMap<String, RequestBody> requestMap);

    @FormUrlEncoded
    @POST(ApiInventory.UPDATE_TABLE_CUSTOM_FIELDS)
    Call<CommonResponse> updateTableFields(@Header("accept-language") String acceptLanguage, @FieldMap Map<String, String> fieldMap);

    @FormUrlEncoded
    @POST(ApiInventory.DELETE_TASK_DETAIL)
    Call<CommonResponse> deleteTaskDetail(@Header("accept-language") String acceptLanguage, @FieldMap Map<String, String> fieldMap);

    @FormUrlEncoded
    @POST(ApiInventory.GENERATE_OPENTOK_SESSION)
    Call<CommonResponse> generateOpentokSession(@Header("accept-language") String acceptLanguage, @FieldMap Map<String, String> fieldMap);

    @FormUrlEncoded
    @POST(ApiInventory.RECORD_VIDEO)
    Call<CommonResponse> recordVideoCall(@Header("accept-language") String acceptLanguage, @FieldMap Map<String, String> requestMap);

    @FormUrlEncoded
    @POST(ApiInventory.CHANGE_OPENTOK_STATUS)
    Call<CommonResponse> changeOpenTokStatus(@Header("accept-language") String acceptLanguage, @FieldMap Map<String, String> fieldMap);

    @FormUrlEncoded
    @POST(ApiInventory.STOP_RECORDING)
    Call<CommonResponse> stopRecording(@Header("accept-language") String acceptLanguage, @FieldMap Map<String, String> requestMap);

    /**
     * Unlike its neighbours, this sends no accept-language header. Its path has no leading slash,
     * so it resolves beneath the path of the Retrofit base URL instead of replacing it.
     */
    @FormUrlEncoded
    @POST(ApiInventory.FORGOT_PASSWORD_VIA_PHONE)
    Call<CommonResponse> forgotPasswordViaPhone(@FieldMap Map<String, String> fieldMap);

    @FormUrlEncoded
    @POST(ApiInventory.ACKNOWLEDGE_SIGNUP_VERIFICATION)
    Call<CommonResponse> acknowledgeSignupVerification(@Header("accept-language") String acceptLanguage, @FieldMap Map<String, String> fieldMap);

    @FormUrlEncoded
    @POST(ApiInventory.REGISTER_STRIPE_ACCOUNT)
    Call<CommonResponse> registerStripeAccount(@Header("accept-language") String acceptLanguage, @FieldMap Map<String, String> fieldMap);

    @FormUrlEncoded
    @POST(ApiInventory.GET_STRIPE_DETAILS_FLEET)
    Call<CommonResponse> getStripeDetailsFleet(@Header("accept-language") String acceptLanguage, @FieldMap Map<String, String> fieldMap);

    @FormUrlEncoded
    @POST(ApiInventory.UPDATE_STRIPE_DETAILS_FLEET)
    Call<CommonResponse> updateStripeDetailsFleet(@Header("accept-language") String acceptLanguage, @FieldMap Map<String, String> fieldMap);

    @FormUrlEncoded
    @POST(ApiInventory.READ_TRANSFER_HISTORY_FLEET)
    Call<CommonResponse> readTransferHistoryFleet(@Header("accept-language") String acceptLanguage, @FieldMap Map<String, String> fieldMap);

    @FormUrlEncoded
    @POST(ApiInventory.FETCH_FLEET_JOB_REPORT)
    Call<CommonResponse> fetchJobReport(@Header("accept-language") String acceptLanguage, @FieldMap Map<String, String> fieldMap);

    @FormUrlEncoded
    @POST(ApiInventory.FETCH_FLEET_WEEKLY_JOB_REPORT)
    Call<CommonResponse> getWeeklyJobReport(@Header("accept-language") String acceptLanguage, @FieldMap Map<String, String> fieldMap);

    @FormUrlEncoded
    @POST(ApiInventory.DELETE_STRIPE_ACCOUNT)
    Call<CommonResponse> deleteStripeAccount(@Header("accept-language") String acceptLanguage, @FieldMap Map<String, String> fieldMap);

    @FormUrlEncoded
    @POST(ApiInventory.GET_ATTENDANCE_HISTORY)
    Call<CommonResponse> getAttendanceHistory(@Header("accept-language") String acceptLanguage, @FieldMap Map<String, String> fieldMap);

    @FormUrlEncoded
    @POST(ApiInventory.GET_WEEK_AVAILABILITY)
    Call<CommonResponse> getWeekAvailability(@Header("accept-language") String acceptLanguage, @FieldMap Map<String, String> fieldMap);

    @FormUrlEncoded
    @POST(ApiInventory.SET_DAY_AVAILABILITY)
    Call<CommonResponse> setDayAvailability(@Header("accept-language") String acceptLanguage, @FieldMap Map<String, String> fieldMap);

    @Multipart
    @POST(ApiInventory.UPDATE_STRIPE_DOCS_FLEET)
    Call<CommonResponse> updateStripeDocsFleet(@Header("accept-language") String acceptLanguage, @PartMap HashMap<String, RequestBody> requestMap);

    @FormUrlEncoded
    @POST(ApiInventory.UPLOAD_USER_RATING)
    Call<CommonResponse> uploadUserRating(@Header("accept-language") String acceptLanguage, @FieldMap Map<String, String> fieldMap);

    @FormUrlEncoded
    @POST(ApiInventory.REPORT_PUNCH_IN_ISSUE)
    Call<CommonResponse> reportPunchInIssue(@Header("accept-language") String acceptLanguage, @FieldMap Map<String, String> fieldMap);

    @FormUrlEncoded
    @POST(ApiInventory.UPDATE_FLEET_CONSENT)
    Call<CommonResponse> updateFleetConsent(@Header("accept-language") String acceptLanguage, @FieldMap Map<String, String> fieldMap);

    @FormUrlEncoded
    @POST(ApiInventory.SUBMIT_FLEET_RIGHT)
    Call<CommonResponse> submitFleetRight(@Header("accept-language") String acceptLanguage, @FieldMap Map<String, String> fieldMap);

    @FormUrlEncoded
    @POST(ApiInventory.GET_EXTRAS)
    Call<CommonResponse> getExtras(@Header("accept-language") String acceptLanguage, @FieldMap Map<String, String> fieldMap);

    @FormUrlEncoded
    @POST(ApiInventory.GET_NEW_TASKS)
    Call<CommonResponse> getNewTasks(@Header("accept-language") String acceptLanguage, @FieldMap Map<String, String> fieldMap);

    @FormUrlEncoded
    @POST(ApiInventory.KWIKSTER_PENDING_AMT)
    Call<CommonResponse> pendingAmt(@Header("accept-language") String acceptLanguage, @FieldMap Map<String, String> fieldMap);

    @FormUrlEncoded
    @POST(ApiInventory.CHANGE_FLEET_STATUS)
    Call<CommonResponse> changeFleetStatus(@Header("accept-language") String acceptLanguage, @FieldMap Map<String, String> fieldMap);

    @FormUrlEncoded
    @POST(ApiInventory.CHANGE_JOB_STATUS)
    Call<CommonResponse> changeJobStatus(@Header("accept-language") String acceptLanguage, @FieldMap Map<String, String> fieldMap);

    @FormUrlEncoded
    @POST(ApiInventory.VIEW_SIGNUP_FLEET)
    Call<CommonResponse> viewSignupFleet(@Header("accept-language") String acceptLanguage, @FieldMap Map<String, String> fieldMap);

    @FormUrlEncoded
    @POST(ApiInventory.MASKING)
    Call<CommonResponse> makeMaskCall(@Header("accept-language") String acceptLanguage, @FieldMap Map<String, String> fieldMap);

    @FormUrlEncoded
    @POST(ApiInventory.VIEW_TASKS)
    Call<CommonResponse> viewTasksForMonth(@Header("accept-language") String acceptLanguage, @FieldMap Map<String, String> fieldMap);

    /**
     * The path api/v2/fleet_signup has no leading slash. With a base URL whose path is /x/, this
     * request goes to /x/api/v2/fleet_signup, whereas fleetSignUp's /fleet_signup goes to
     * /fleet_signup at the host root.
     */
    @Multipart
    @POST(ApiInventory.FLEET_SIGNUP_MULTIPART)
    Call<CommonResponse> fleetSignUpMultiPart(@Header("accept-language") String acceptLanguage, @PartMap HashMap<String, RequestBody> requestMap);

    @FormUrlEncoded
    @POST(ApiInventory.AGENT_WALLET)
    Call<CommonResponse> getAgentWalletData(@Header("accept-language") String acceptLanguage, @FieldMap Map<String, String> fieldMap);

    @Multipart
    @POST(ApiInventory.UPLOAD_REFERENCE_DOCUMENTS)
    Call<CommonResponse> getDocumentUrl(@Header("accept-language") String acceptLanguage, @PartMap HashMap<String, RequestBody> requestMap);

    @FormUrlEncoded
    @POST(ApiInventory.INSERT_CHECKR_FLEET)
    Call<CommonResponse> insertCheckerFleet(@Header("accept-language") String acceptLanguage, @FieldMap Map<String, String> requestMap);

    @Multipart
    @POST(ApiInventory.AUTHENTICATE_FACE_IMAGE)
    Call<CommonResponse> authenticateFaceImage(@Header("accept-language") String acceptLanguage, @PartMap HashMap<String, RequestBody> partMap);

    /**
     * GET with a query map: entries become URL-encoded query parameters, and null values are
     * rejected. No language header is sent. The path starts with a slash, so it replaces any path
     * in the base URL, and the body decodes into AutoComplete rather than CommonResponse.
     */
    @GET(ApiInventory.GOOGLE_AUTOCOMPLETE_API)
    Call<AutoComplete> getAddressFromGooglePlaceApi(@QueryMap Map<String, String> stringStringMap);

    /**
     * Follows the same query-map rules as the autocomplete call and decodes into PlaceDetails. The
     * path holds no placeholder, so every parameter, including the place identifier, must travel
     * in the map.
     */
    @GET(ApiInventory.GOOGLE_PLACE_DETAILS_API)
    Call<PlaceDetails> getPlaceDetailsFromPlaceID(@QueryMap Map<String, String> stringStringMap);

    /**
     * The only method with neither a header nor parameters. Its path is written inline and,
     * lacking a leading slash, resolves beneath the base URL's path.
     */
    @GET("get_contact_us_info")
    Call<CommonResponse> getContactDetails();

    /**
     * Form POST without the accept-language header. The relative path add_freshchat_restore_id
     * resolves beneath the base URL's path.
     */
    @FormUrlEncoded
    @POST(ApiInventory.SET_FRESHCHAT_RESTORE_ID)
    Call<CommonResponse> setFreshChatRestoreId(@FieldMap Map<String, String> fieldMap);

    /**
     * GET whose map becomes the query string, sent with the language header. Retrofit rejects a
     * null map, but an empty map simply adds no parameters.
     */
    @GET(ApiInventory.GET_ALL_LANG)
    Call<CommonResponse> getAllLanguages(@Header("accept-language") String acceptLanguage, @QueryMap Map<String, String> fieldMap);

    /**
     * Sent without the accept-language header. The query map follows the same null rules as the
     * other GETs.
     */
    @GET(ApiInventory.FETCH_CONFIG_IMAGES)
    Call<CommonResponse> getConfigImages(@QueryMap Map<String, String> stringStringMap);

    /**
     * Same shape as getAllLanguages: the header carries the requested language and the map adds
     * query parameters.
     */
    @GET(ApiInventory.GET_APP_TRANSLATIONS)
    Call<CommonResponse> getTranslations(@Header("accept-language") String acceptLanguage, @QueryMap Map<String, String> translationsMap);
}
