/*
 * Loops over the views passed as varargs and applies the same setting to each one: compound
 * drawable resources, GONE or VISIBLE visibility, focusability, or input type.
 */
package com.obvalin.utility;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Applies one view setting to several views at once.
 */
public class ViewUtils {

    public static void setCompoundDrawables(int left, int top, int right, int bottom, TextView... views) {
        for (TextView view : views) {
            // The four ints are drawable resource ids for left, top, right and bottom, and 0
            // leaves that side without a drawable.
            view.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        }
    }

    public static void hide(View... views) {
        for (View view : views) {
            // GONE, unlike INVISIBLE, also frees the view's space in the layout.
            view.setVisibility(View.GONE);
        }
    }

    public static void show(View... views) {
        for (View view : views) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * false also makes the views unfocusable, so a read-only field can't be edited.
     */
    public static void setFocusableInTouchMode(boolean focusable, View... views) {
        for (View view : views) {
            view.setFocusable(focusable);
            view.setFocusableInTouchMode(focusable);
        }
    }

    public static void setInputType(int inputType, EditText... editTexts) {
        for (EditText editText : editTexts) {
            editText.setInputType(inputType);
        }
    }
}
