/*
 * Holds one label and value pair and carries it between components by Parcel. The Parcel
 * constructor and writeToParcel move both strings in the same order, label first, and the values
 * are read back through the two getters; there are no setters.
 */
package com.obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One per-task option (accept, arrived, notes, ...): the option's label and its value as text.
 */
public class AppOptionalField implements Parcelable {

    private String label;
    private String value;

    /**
     * Reads label then value, mirroring writeToParcel; null strings survive the round trip.
     */
    protected AppOptionalField(Parcel in) {
        label = in.readString();
        value = in.readString();
    }

    public static final Creator<AppOptionalField> CREATOR = new Creator<AppOptionalField>() {
        @Override
        public AppOptionalField createFromParcel(Parcel in) {
            return new AppOptionalField(in);
        }

        @Override
        public AppOptionalField[] newArray(int size) {
            return new AppOptionalField[size];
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

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }
}
