/*
 * Holds one appointment detail as label and value strings and moves it between components by
 * Parcel. The two strings are read and written in the same label-then-value order, and the class
 * has no getters or setters.
 */
package com.obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A detail the fleet entered on an appointment task, as label and value.
 */
public class AppointmentDetails implements Parcelable {

    private String label;
    private String value;

    /**
     * Order must match writeToParcel, or label and value swap on arrival.
     */
    protected AppointmentDetails(Parcel in) {
        label = in.readString();
        value = in.readString();
    }

    public static final Creator<AppointmentDetails> CREATOR = new Creator<AppointmentDetails>() {
        @Override
        public AppointmentDetails createFromParcel(Parcel in) {
            return new AppointmentDetails(in);
        }

        @Override
        public AppointmentDetails[] newArray(int size) {
            return new AppointmentDetails[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(value);
    }
}
