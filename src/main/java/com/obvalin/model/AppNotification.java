/*
 * Holds one push notification's fields and carries them between components by Parcel. It can store
 * itself as a database row through NotificationOperations, or as the pending notification in
 * Prefs. The Parcel constructor and writeToParcel move the nine fields in one fixed order.
 * resetNotification removes the Prefs entry that saveToSharedPreferences writes, and both use the
 * same key.
 */
package com.obvalin.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.obvalin.database.NotificationOperations;
import com.obvalin.utility.Prefs;

/**
 * A push notification as parsed from the push's "message" JSON. flag tells the kind of push.
 */
public class AppNotification implements Parcelable {

    /**
     * Prefs key written by saveToSharedPreferences and removed by resetNotification; both must use
     * this one key.
     */
    private static final String PENDING_NOTIFICATION = "pending_notification";

    private int flag;
    private String message;
    private int job_id;
    private String arrived_at;
    private int battery_usage;
    private int is_available;
    /**
     * 0, 1 or 2: which action buttons the notification offers.
     */
    private int accept_button;
    /**
     * Seconds the notification stays up; 0 for no limit.
     */
    private int timer;
    private int registration_status;

    /**
     * Reads the nine fields in the order writeToParcel writes them: int, string, int, string, then
     * five ints; a mismatch would shift every later value.
     */
    protected AppNotification(Parcel in) {
        flag = in.readInt();
        message = in.readString();
        job_id = in.readInt();
        arrived_at = in.readString();
        battery_usage = in.readInt();
        is_available = in.readInt();
        accept_button = in.readInt();
        timer = in.readInt();
        registration_status = in.readInt();
    }

    public static final Creator<AppNotification> CREATOR = new Creator<AppNotification>() {
        @Override
        public AppNotification createFromParcel(Parcel in) {
            return new AppNotification(in);
        }

        @Override
        public AppNotification[] newArray(int size) {
            return new AppNotification[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes flag first and registration_status last; any new field must take the same position
     * here and in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(flag);
        dest.writeString(message);
        dest.writeInt(job_id);
        dest.writeString(arrived_at);
        dest.writeInt(battery_usage);
        dest.writeInt(is_available);
        dest.writeInt(accept_button);
        dest.writeInt(timer);
        dest.writeInt(registration_status);
    }

    public int getFlag() {
        return flag;
    }

    public String getMessage() {
        return message;
    }

    public int getJob_id() {
        return job_id;
    }

    public String getArrived_at() {
        return arrived_at;
    }

    /**
     * The only setter: arrived_at is the one field that can change after the notification is
     * built.
     */
    public void setArrived_at(String arrived_at) {
        this.arrived_at = arrived_at;
    }

    public int getBattery_usage() {
        return battery_usage;
    }

    public int getIs_available() {
        return is_available;
    }

    public int getAccept_button() {
        return accept_button;
    }

    public int getTimer() {
        return timer;
    }

    public int getRegistration_status() {
        return registration_status;
    }

    public void saveToDatabase(Context context) {
        // try-with-resources closes NotificationOperations after the insert, even when
        // insertNotification throws.
        try (NotificationOperations notificationOperations = new NotificationOperations(context)) {
            notificationOperations.insertNotification(this);
        }
    }

    /**
     * Keeps this notification as the pending one.
     */
    public void saveToSharedPreferences(Context context) {
        Prefs.with(context).save(PENDING_NOTIFICATION, this);
    }

    /**
     * Forgets the pending notification.
     */
    public static void resetNotification(Context context) {
        Prefs.with(context).remove(PENDING_NOTIFICATION);
    }
}
