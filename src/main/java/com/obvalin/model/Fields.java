/*
 * Groups a task's custom fields, reference image paths, per-task options, a rating-comment switch
 * and an Extras object, and carries them between components by Parcel. The nested CustomField,
 * AppOptionalField and Extras objects are parcelled through their own CREATOR and writeToParcel. A
 * change to the layout of any of those classes therefore changes this Parcel too.
 */
package com.obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A task's "fields" object: its custom fields, reference images, per-task options and extras.
 */
public class Fields implements Parcelable {

    private ArrayList<CustomField> custom_field;
    private ArrayList<String> ref_images;
    private ArrayList<AppOptionalField> app_optional_fields;
    private int is_rating_comment_enabled;
    private Extras extras;

    public Fields() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    protected Fields(Parcel in) {
        custom_field = in.createTypedArrayList(CustomField.CREATOR);
        ref_images = in.createStringArrayList();
        app_optional_fields = in.createTypedArrayList(AppOptionalField.CREATOR);
        is_rating_comment_enabled = in.readInt();
        // Uses the Extras class loader so readParcelable can rebuild the nested Extras; a null
        // extras written by writeParcelable comes back as null, which hasExtras reports.
        extras = in.readParcelable(Extras.class.getClassLoader());
    }

    public static final Creator<Fields> CREATOR = new Creator<Fields>() {
        @Override
        public Fields createFromParcel(Parcel in) {
            return new Fields(in);
        }

        @Override
        public Fields[] newArray(int size) {
            return new Fields[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Typed lists are written without per-item class names, so the reader must name each
        // CREATOR in the same position.
        dest.writeTypedList(custom_field);
        dest.writeStringList(ref_images);
        dest.writeTypedList(app_optional_fields);
        dest.writeInt(is_rating_comment_enabled);
        dest.writeParcelable(extras, flags);
    }

    public ArrayList<CustomField> getCustom_field() {
        return custom_field;
    }

    public ArrayList<String> getRef_images() {
        return ref_images;
    }

    public ArrayList<AppOptionalField> getApp_optional_fields() {
        return app_optional_fields;
    }

    public int get_is_rating_comment_enabled() {
        return is_rating_comment_enabled;
    }

    public boolean hasExtras() {
        return extras != null;
    }

    public Extras getExtras() {
        return extras;
    }
}
