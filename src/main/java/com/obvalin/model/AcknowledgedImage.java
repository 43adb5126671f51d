/*
 * Carries an acknowledgement image reference and its creation time between Android components by
 * Parcel. The Parcel constructor and writeToParcel move the two strings in the same order, so both
 * sides must change together.
 */
package com.obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image the customer acknowledged a task with.
 */
public class AcknowledgedImage implements Parcelable {

    private String image;
    private String creation_datetime;

    /**
     * Reads image before creation_datetime, the order writeToParcel uses; swapping either side
     * would put each value in the other field.
     */
    protected AcknowledgedImage(Parcel in) {
        image = in.readString();
        creation_datetime = in.readString();
    }

    public static final Creator<AcknowledgedImage> CREATOR = new Creator<AcknowledgedImage>() {
        @Override
        public AcknowledgedImage createFromParcel(Parcel in) {
            return new AcknowledgedImage(in);
        }

        @Override
        public AcknowledgedImage[] newArray(int size) {
            return new AcknowledgedImage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(image);
        dest.writeString(creation_datetime);
    }
}
