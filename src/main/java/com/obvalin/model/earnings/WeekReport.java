/*
 * Holds one day of an earnings week, made of a day label, a date string and a double total, and
 * lets it move between Android components as a Parcelable. CREATOR rebuilds an instance through
 * the Parcel constructor. That constructor reads the fields back in the same order writeToParcel
 * wrote them.
 */
package com.obvalin.model.earnings;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One day of an earnings week: day label, day of month and the day's total.
 */
public class WeekReport implements Parcelable {

    private String day;
    private String date;
    private double total;

    /**
     * The reads must match writeToParcel exactly: day, then date, then total. Swapping either side
     * would put the date into day and misread the double.
     */
    protected WeekReport(Parcel in) {
        day = in.readString();
        date = in.readString();
        total = in.readDouble();
    }

    public static final Creator<WeekReport> CREATOR = new Creator<WeekReport>() {
        @Override
        public WeekReport createFromParcel(Parcel in) {
            return new WeekReport(in);
        }

        @Override
        public WeekReport[] newArray(int size) {
            return new WeekReport[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(day);
        dest.writeString(date);
        dest.writeDouble(total);
    }

    public String getDay() {
        return day;
    }

    public String getDate() {
        return date;
    }

    public double getTotal() {
        return total;
    }
}
