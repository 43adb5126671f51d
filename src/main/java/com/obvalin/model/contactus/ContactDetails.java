/*
 * Holds contact information that Gson fills from JSON. Each field is bound to the key named in its
 * @SerializedName and marked @Expose, so it is kept when Gson is set to read only exposed fields.
 * There are no setters, so values come only from deserialization.
 */
package com.obvalin.model.contactus;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ContactDetails {
    @Expose
    @SerializedName("id")
    private int userId;

    @Expose
    @SerializedName("phone_no")
    private String supportPhone;

    @Expose
    @SerializedName("email")
    private String supportEmail;

    @Expose
    @SerializedName("website")
    private String website;

    @Expose
    @SerializedName("address")
    private String address;

    public int getUserId() {
        return userId;
    }

    public String getSupportPhone() {
        return supportPhone;
    }

    public String getSupportEmail() {
        return supportEmail;
    }

    public String getWebsite() {
        return website;
    }

    public String getAddress() {
        return address;
    }

    public String getKwikster_phone_no() {
        return kwikster_phone_no;
    }

    /**
     * Gson binds fields by annotation, not by position, so this field works the same when declared
     * below its getter.
     */
    @Expose
    @SerializedName("kwikster_phone_no")
    private String kwikster_phone_no;
}
