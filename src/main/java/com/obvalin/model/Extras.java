/*
 * Wraps one optional invoice HTML string and carries it between components by Parcel; hasInvoice
 * lets callers test for an invoice before reading getInvoice_html.
 */
package com.obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Extra data of a task; holds the ride invoice as HTML when there is one.
 */
public class Extras implements Parcelable {

    private String invoice_html;

    protected Extras(Parcel in) {
        invoice_html = in.readString();
    }

    public static final Creator<Extras> CREATOR = new Creator<Extras>() {
        @Override
        public Extras createFromParcel(Parcel in) {
            return new Extras(in);
        }

        @Override
        public Extras[] newArray(int size) {
            return new Extras[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(invoice_html);
    }

    public String getInvoice_html() {
        return invoice_html;
    }

    /**
     * False for null and for an empty string, so callers need not check both; a string of only
     * spaces still counts as an invoice.
     */
    public boolean hasInvoice() {
        return invoice_html != null && !invoice_html.isEmpty();
    }
}
