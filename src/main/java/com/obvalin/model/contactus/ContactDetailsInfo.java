/*
 * Wraps the ContactDetails object read from the JSON key contactUsInfo; Gson leaves it null when
 * that key is absent.
 */
package com.obvalin.model.contactus;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ContactDetailsInfo
{
    @Expose
    @SerializedName("contactUsInfo")
    private ContactDetails contactDetails;

    public ContactDetails getContactDetails() {
        return contactDetails;
    }
}
