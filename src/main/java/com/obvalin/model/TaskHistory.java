/*
 * Holds one history entry's description and time and carries them between components by Parcel;
 * the class has no getters.
 */
package com.obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of a task's history: what happened and when.
 */
public class TaskHistory implements Parcelable {

    private String description;
    private String creation_datetime;

    /**
     * Reads description then creation_datetime, matching writeToParcel; both fields are strings,
     * so a swapped order would silently mix them up rather than fail.
     */
    protected TaskHistory(Parcel in) {
        description = in.readString();
        creation_datetime = in.readString();
    }

    public static final Creator<TaskHistory> CREATOR = new Creator<TaskHistory>() {
        @Override
        public TaskHistory createFromParcel(Parcel in) {
            return new TaskHistory(in);
        }

        @Override
        public TaskHistory[] newArray(int size) {
            return new TaskHistory[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(description);
        dest.writeString(creation_datetime);
    }
}
