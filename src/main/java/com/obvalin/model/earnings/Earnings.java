/*
 * Carries one week's earnings figures and lists, and lets them pass between Android components as
 * a Parcelable. The Parcel constructor reads fields in exactly the order writeToParcel writes
 * them: week_total, week_incentives, overall_pending_amount, an offset presence byte, then
 * week_report. week_tasks is not parceled, so an instance rebuilt from a Parcel has it null.
 */
package com.obvalin.model.earnings;

import android.os.Parcel;
import android.os.Parcelable;

public class Earnings implements Parcelable{

    private String week_total;
    private Integer offset;
    private java.util.List<WeekReport> week_report;
    private double week_incentives;
    private double overall_pending_amount;
    private java.util.List<java.util.List<WeekTask>> week_tasks = null;

    protected Earnings(Parcel in) {
        week_total = in.readString();
        week_incentives = in.readDouble();
        overall_pending_amount = in.readDouble();
        // A 0 byte marks a null offset; any other byte means an int follows, mirroring
        // writeToParcel.
        if (in.readByte() == 0) {
            offset = null;
        } else {
            offset = in.readInt();
        }
        // Reads the list written by writeTypedList, building each entry with WeekReport.CREATOR.
        week_report = in.createTypedArrayList(WeekReport.CREATOR);
    }

    public static final Creator<Earnings> CREATOR = new Creator<Earnings>() {
        @Override
        public Earnings createFromParcel(Parcel in) {
            return new Earnings(in);
        }

        @Override
        public Earnings[] newArray(int size) {
            return new Earnings[size];
        }
    };

    public String getWeek_total() {
        return this.week_total;
    }

    public Integer getOffset() {
        return this.offset;
    }

    public java.util.List<WeekReport> getWeek_report() {
        return this.week_report;
    }

    public java.util.List<java.util.List<WeekTask>> getWeek_tasks() {
        return this.week_tasks;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(week_total);
        dest.writeDouble(week_incentives);
        dest.writeDouble(overall_pending_amount);
        // The boxed offset may be null, which writeInt cannot take, hence the flag byte.
        if (offset == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(offset);
        }
        dest.writeTypedList(week_report);
    }

    public double getWeek_incentives() {
        return this.week_incentives;
    }

    public double getOverall_pending_amount() {
        return this.overall_pending_amount;
    }
}
