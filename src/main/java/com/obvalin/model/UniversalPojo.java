/*
 * Holds fields for several small server answers and sign-up items in one type, and carries them
 * between components by Parcel, also as the items of FleetInfo's signup_template_data list. The
 * Parcel constructor and writeToParcel move the six fields in one order: registration_status,
 * fleet_image, access_token, teams, label, value.
 */
package com.obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The small answers of the profile and OTP calls (registration status, new image, new token,
 * team names) and the items of a sign-up template (label and filled value).
 */
public class UniversalPojo implements Parcelable {

    private int registration_status;
    private String fleet_image;
    private String access_token;
    private ArrayList<String> teams;
    private String label;
    private String value;

    protected UniversalPojo(Parcel in) {
        registration_status = in.readInt();
        fleet_image = in.readString();
        access_token = in.readString();
        // createStringArrayList pairs with writeStringList; a null teams list comes back null, so
        // getTeams callers must allow for null.
        teams = in.createStringArrayList();
        label = in.readString();
        value = in.readString();
    }

    public static final Creator<UniversalPojo> CREATOR = new Creator<UniversalPojo>() {
        @Override
        public UniversalPojo createFromParcel(Parcel in) {
            return new UniversalPojo(in);
        }

        @Override
        public UniversalPojo[] newArray(int size) {
            return new UniversalPojo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // registration_status is the only int and goes first; every string after it depends on
        // this exact position.
        dest.writeInt(registration_status);
        dest.writeString(fleet_image);
        dest.writeString(access_token);
        dest.writeStringList(teams);
        dest.writeString(label);
        dest.writeString(value);
    }

    public int getRegistration_status() {
        return registration_status;
    }

    public String getFleetImage() {
        return fleet_image;
    }

    public String getAccessToken() {
        return access_token;
    }

    public ArrayList<String> getTeams() {
        return teams;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }
}
