/*
 * Reads and writes the app's single private preferences file. Typed getters fall back to the
 * caller's default, and each save overload writes one key asynchronously through apply. Objects
 * are stored as Gson JSON strings and read back through getObject, which parses them into the
 * requested class. Each call to with makes a new wrapper over the application context's
 * preferences.
 */
package com.obvalin.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * The app's SharedPreferences (one file); objects are stored as Gson JSON strings.
 */
public class Prefs {
    private static final String PREFS_NAME = "obvalin_prefs";
    private final SharedPreferences preferences;

    private Prefs(Context context) {
        // Using the application context means a Prefs instance does not keep an activity alive.
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static Prefs with(Context context) {
        return new Prefs(context);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * Returns the object saved under the key, or null when none is saved or it no longer parses.
     */
    public <T> T getObject(String key, Class<T> clazz) {
        String json = preferences.getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            return new Gson().fromJson(json, clazz);
        } catch (JsonSyntaxException e) {
            // Stored JSON that no longer fits the class is logged and treated like a missing
            // value. The stored string stays in place.
            e.printStackTrace();
            return null;
        }
    }

    public void save(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void save(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void save(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * A String argument picks save(String, String) at compile time. Only a value whose static type
     * is Object reaches this overload, and a String arriving here is stored JSON-quoted.
     */
    public void save(String key, Object value) {
        preferences.edit().putString(key, new Gson().toJson(value)).apply();
    }

    /**
     * All removals go into one editor and are applied together. With no keys, an empty edit is
     * applied.
     */
    public void remove(String... keys) {
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }
}
