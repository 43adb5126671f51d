package com.obvalin.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * One custom field of a task. data is the value the field was created with and fleet_data the
 * value the fleet entered; both are text, JSON text for checklist and table fields.
 */
public class CustomField implements Parcelable {

    private String label;
    private String display_name;
    private String data_type;
    private String data;
    private String fleet_data;
    /**
     * How the field shows in the app: "0" read only; any other value is read and write.
     */
    private String app_side;

    protected CustomField(Parcel in) {
        label = in.readString();
        display_name = in.readString();
        data_type = in.readString();
        data = in.readString();
        fleet_data = in.readString();
        app_side = in.readString();
    }

    public static final Creator<CustomField> CREATOR = new Creator<CustomField>() {
        @Override
        public CustomField createFromParcel(Parcel in) {
            return new CustomField(in);
        }

        @Override
        public CustomField[] newArray(int size) {
            return new CustomField[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(display_name);
        dest.writeString(data_type);
        dest.writeString(data);
        dest.writeString(fleet_data);
        dest.writeString(app_side);
    }

    public String getLabel() {
        return label;
    }

    /**
     * The display name when the server sends one, else the label with underscores as spaces.
     */
    public String getLabelName(Context context) {
        if (display_name != null && !display_name.isEmpty())
            return display_name;
        return label == null ? "" : label.replace('_', ' ');
    }

    public String getData_type() {
        return data_type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getFleet_data() {
        return fleet_data;
    }

    public void setFleet_data(String fleet_data) {
        this.fleet_data = fleet_data;
    }

    /**
     * Read only when app_side is "0".
     */
    public boolean isReadOnly() {
        return "0".equals(app_side);
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
