/*
 * Describes one job from a week's earnings and lets it cross Android components as a Parcelable.
 * The Parcel constructor and writeToParcel handle the same eleven fields in the same order, the
 * eight strings first and then linkedStatus, job_id and job_status. Adding a field means changing
 * both methods at the same place in that sequence. The raw job_status int is turned into a
 * Constants.TaskStatus on each call rather than stored.
 */
package com.obvalin.model.earnings;

import android.os.Parcel;
import android.os.Parcelable;

import com.obvalin.appdata.Constants;

public class WeekTask implements Parcelable {
    private int job_id;
    private String job_type;
    private String time;
    private String date;
    private String total;
    private String duration;
    private String order_id;
    private String unique_order_id;

    public String getDistance() {
        return distance;
    }

    /**
     * Sets linkedStatus, which is parceled with the other fields, so it survives the copy.
     */
    public void setLinkedLineStatus(int linkedLineStatus) {
        this.linkedStatus = linkedLineStatus;
    }

    public int getLinkedStatus() {
        return linkedStatus;
    }

    private int linkedStatus;
    private String distance;
    /**
     * Raw status code; it is only read through getTaskStatus.
     */
    private int job_status;

    protected WeekTask(Parcel in) {
        job_type = in.readString();
        time = in.readString();
        date = in.readString();
        total = in.readString();
        duration = in.readString();
        order_id = in.readString();
        unique_order_id = in.readString();
        distance = in.readString();
        linkedStatus = in.readInt();
        job_id = in.readInt();
        job_status = in.readInt();
    }

    public static final Creator<WeekTask> CREATOR = new Creator<WeekTask>() {
        @Override
        public WeekTask createFromParcel(Parcel in) {
            return new WeekTask(in);
        }

        @Override
        public WeekTask[] newArray(int size) {
            return new WeekTask[size];
        }
    };

    /**
     * Autoboxes the int field, so the result is never null.
     */
    public Integer getJob_id() {
        return this.job_id;
    }

    public String getJob_type() {
        return this.job_type;
    }

    public String getTime() {
        return this.time;
    }

    public String getDate() {
        return this.date;
    }

    public String getTotal() {
        return this.total;
    }

    public String getDuration() {
        return this.duration;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getUnique_order_id() {
        return unique_order_id;
    }

    public void setUnique_order_id(String unique_order_id) {
        this.unique_order_id = unique_order_id;
    }

    /**
     * Goes through getTaskStatus and returns the passiveResourceId of the status matched to
     * job_status.
     */
    public int getTaskStatusDescription() {
        return getTaskStatus().passiveResourceId;
    }

    public Constants.TaskStatus getTaskStatus() {
        return Constants.TaskStatus.getTaskStatusByValue(job_status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(job_type);
        dest.writeString(time);
        dest.writeString(date);
        dest.writeString(total);
        dest.writeString(duration);
        dest.writeString(order_id);
        dest.writeString(unique_order_id);
        dest.writeString(distance);
        dest.writeInt(linkedStatus);
        dest.writeInt(job_id);
        dest.writeInt(job_status);
    }
}
