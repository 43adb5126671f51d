/*
 * Resolves a string resource id to its text through the given context.
 */
package com.obvalin.appdata;

import android.content.Context;

/**
 * UI text lookup.
 */
public class Restring {

    public static String getString(Context context, int stringResId) {
        return context.getString(stringResId);
    }
}
