/*
 * Holds the signed-in fleet's identity, access token and the server's per-fleet switches, and
 * carries the whole record between components by Parcel. The record includes nested UniversalPojo
 * sign-up items and Task taxi tasks. Most switches are ints where 1 means on and any other value
 * off. Two of them, checker_authorization and terms_and_conditions, are read the other way round,
 * so their getters return true for any value except 1. The Parcel constructor and writeToParcel
 * move all fields in one fixed order, and a few setters let callers update profile data, team and
 * consent state in place.
 */
package com.obvalin.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.obvalin.R;
import com.obvalin.appdata.Restring;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in fleet (driver) as the login answer sends it. Switches the server sends as 0/1 are
 * kept as int and read through boolean getters where the callers want a boolean.
 */
public class FleetInfo implements Parcelable {

    private String fleet_id;
    private String access_token;
    private String name;
    private String phone;
    private String email;
    private String login_id;
    private String fleet_image;
    /**
     * Kept as a String, unlike the int switches, and written with writeString; changing its type
     * means changing both Parcel methods.
     */
    private String is_available;
    private int registration_status;
    private String fleet_signup_otp_message;
    /**
     * Read in reverse by isCheckerAuthorizationPending; setCheckerAuthorization writes the raw
     * value.
     */
    private int checker_authorization;
    private int is_checkr_enabled;
    private ArrayList<UniversalPojo> signup_template_data;
    private int is_team_enabled;
    private String team;
    private int is_face_authentication_enabled;
    private int is_face_profile_image;
    private int battery_usage;
    private int routing_status;
    private int invoicing_module_status;
    private int app_caching;
    private int udp_enable;
    /**
     * Separate from is_tnc_enabled: this value drives showTermsAndConditions, and that one drives
     * isTNCEnabled.
     */
    private int terms_and_conditions;
    private int is_tnc_enabled;
    private String tnc_url;
    private int vertical;
    private ArrayList<Task> taxi_tasks;
    private int is_stripe_connect;
    private int is_bank_info_required;
    private int is_rating_comment_enabled;
    private String date_format;
    private String time_format;

    /**
     * The no-arg constructor leaves every string null and every int 0, so all boolean getters read
     * false except isCheckerAuthorizationPending and showTermsAndConditions.
     */
    public FleetInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    protected FleetInfo(Parcel in) {
        fleet_id = in.readString();
        access_token = in.readString();
        name = in.readString();
        phone = in.readString();
        email = in.readString();
        login_id = in.readString();
        fleet_image = in.readString();
        is_available = in.readString();
        registration_status = in.readInt();
        fleet_signup_otp_message = in.readString();
        checker_authorization = in.readInt();
        is_checkr_enabled = in.readInt();
        // Rebuilt with UniversalPojo.CREATOR in the slot where writeToParcel uses writeTypedList;
        // a null list written there reads back as null.
        signup_template_data = in.createTypedArrayList(UniversalPojo.CREATOR);
        is_team_enabled = in.readInt();
        team = in.readString();
        is_face_authentication_enabled = in.readInt();
        is_face_profile_image = in.readInt();
        battery_usage = in.readInt();
        routing_status = in.readInt();
        invoicing_module_status = in.readInt();
        app_caching = in.readInt();
        udp_enable = in.readInt();
        terms_and_conditions = in.readInt();
        is_tnc_enabled = in.readInt();
        tnc_url = in.readString();
        vertical = in.readInt();
        // Same typed-list rule for the taxi tasks, rebuilt through Task.CREATOR; a null list stays
        // null, which getTaxiTask and getTaxiTaskList handle.
        taxi_tasks = in.createTypedArrayList(Task.CREATOR);
        is_stripe_connect = in.readInt();
        is_bank_info_required = in.readInt();
        is_rating_comment_enabled = in.readInt();
        date_format = in.readString();
        time_format = in.readString();
    }

    public static final Creator<FleetInfo> CREATOR = new Creator<FleetInfo>() {
        @Override
        public FleetInfo createFromParcel(Parcel in) {
            return new FleetInfo(in);
        }

        @Override
        public FleetInfo[] newArray(int size) {
            return new FleetInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the contract with the Parcel constructor: fleet_id first, time_format
        // last. A new field must take the same slot on both sides, or every later value is read
        // from the wrong offset.
        dest.writeString(fleet_id);
        dest.writeString(access_token);
        dest.writeString(name);
        dest.writeString(phone);
        dest.writeString(email);
        dest.writeString(login_id);
        dest.writeString(fleet_image);
        dest.writeString(is_available);
        dest.writeInt(registration_status);
        dest.writeString(fleet_signup_otp_message);
        dest.writeInt(checker_authorization);
        dest.writeInt(is_checkr_enabled);
        dest.writeTypedList(signup_template_data);
        dest.writeInt(is_team_enabled);
        dest.writeString(team);
        dest.writeInt(is_face_authentication_enabled);
        dest.writeInt(is_face_profile_image);
        dest.writeInt(battery_usage);
        dest.writeInt(routing_status);
        dest.writeInt(invoicing_module_status);
        dest.writeInt(app_caching);
        dest.writeInt(udp_enable);
        dest.writeInt(terms_and_conditions);
        dest.writeInt(is_tnc_enabled);
        dest.writeString(tnc_url);
        dest.writeInt(vertical);
        dest.writeTypedList(taxi_tasks);
        dest.writeInt(is_stripe_connect);
        dest.writeInt(is_bank_info_required);
        dest.writeInt(is_rating_comment_enabled);
        dest.writeString(date_format);
        dest.writeString(time_format);
    }

    public String getFleet_id() {
        return fleet_id;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public String getLogin_id() {
        return login_id;
    }

    public String getFleet_image() {
        return fleet_image;
    }

    public void setFleet_image(String fleet_image) {
        this.fleet_image = fleet_image;
    }

    public String getIs_available() {
        return is_available;
    }

    public int getRegistration_status() {
        return registration_status;
    }

    public void setRegistration_status(int registration_status) {
        this.registration_status = registration_status;
    }

    public String getFleet_signup_otp_message() {
        return fleet_signup_otp_message;
    }

    public int getCheckerAuthorization() {
        return checker_authorization;
    }

    public void setCheckerAuthorization(int checkerAuthorization) {
        this.checker_authorization = checkerAuthorization;
    }

    /**
     * 1 means the background check was authorized; anything else is still pending.
     */
    public boolean isCheckerAuthorizationPending() {
        // For example, 0 or 2 both give true; only 1 gives false.
        return checker_authorization != 1;
    }

    /**
     * Like the other is_ switches below, only exactly 1 counts as on; 0, a missing value or any
     * other code gives false.
     */
    public boolean isCheckrEnable() {
        return is_checkr_enabled == 1;
    }

    public ArrayList<UniversalPojo> getSignup_template_data() {
        return signup_template_data;
    }

    public boolean showTeam() {
        return is_team_enabled == 1;
    }

    public void setIsTeamenabled(boolean isTeamEnabled) {
        // Maps the boolean back onto the 0/1 int that showTeam tests, so showTeam returns what was
        // set.
        this.is_team_enabled = isTeamEnabled ? 1 : 0;
    }

    /**
     * The fleet's team, or the "select" placeholder text when it has none.
     */
    public String getSelectedTeam(Context context) {
        // A null or empty team gives the localized select text looked up through Restring; any
        // other value, even blank spaces, is returned as is.
        return team == null || team.isEmpty() ? Restring.getString(context, R.string.select_text) : team;
    }

    public void setSelectedTeam(String team) {
        this.team = team;
    }

    public boolean isFaceAuthenticationEnabled() {
        return is_face_authentication_enabled == 1;
    }

    public boolean isFaceProfileImageAvailable() {
        return is_face_profile_image == 1;
    }

    /**
     * Takes the raw int; isFaceProfileImageAvailable reads only 1 as available.
     */
    public void setIs_face_profile_image(int is_face_profile_image) {
        this.is_face_profile_image = is_face_profile_image;
    }

    /**
     * Returns battery_usage under another name: the fleet's battery_usage value is used as the
     * location mode type.
     */
    public int getLocationModeType() {
        return battery_usage;
    }

    public int getRoutingStatus() {
        return routing_status;
    }

    public int getInvoicingModuleStatus() {
        return invoicing_module_status;
    }

    public int getApp_caching() {
        return app_caching;
    }

    public boolean isUdpEnable() {
        return udp_enable == 1;
    }

    /**
     * The terms are shown until the fleet has accepted them (terms_and_conditions 1).
     */
    public boolean showTermsAndConditions() {
        // 0, a missing value or any code other than 1 all give true.
        return terms_and_conditions != 1;
    }

    public void setTermsAndCondition(int termsAndConditions) {
        // Setting 1 makes showTermsAndConditions false; any other value shows the terms again.
        this.terms_and_conditions = termsAndConditions;
    }

    public boolean isTNCEnabled() {
        return is_tnc_enabled == 1;
    }

    public String getTNCUrl() {
        return tnc_url;
    }

    /**
     * Vertical 1 is the taxi vertical, as for Task.
     */
    public boolean isTaxiTask() {
        // Other vertical codes, including the default 0, give false.
        return vertical == 1;
    }

    /**
     * The first of the fleet's taxi tasks, or null when it has none.
     */
    public Task getTaxiTask() {
        return taxi_tasks == null || taxi_tasks.isEmpty() ? null : taxi_tasks.get(0);
    }

    public List<Task> getTaxiTaskList() {
        // Never returns null. A missing list gives a new empty list that is not stored, so adding
        // to it does not change this fleet; when the list exists, the field itself is returned, so
        // changes to it do change this fleet.
        return taxi_tasks != null ? taxi_tasks : new ArrayList<Task>();
    }

    public boolean isStripeConnect() {
        return is_stripe_connect == 1;
    }

    public boolean isBankInfoRequired() {
        return is_bank_info_required == 1;
    }

    public boolean isRatingAndCommentEnable() {
        return is_rating_comment_enabled == 1;
    }

    public String getDate_format() {
        return date_format;
    }

    public String getTime_format() {
        return time_format;
    }
}
