/*
 * Keeps received notifications in a one-table SQLite database, each row holding one
 * AppNotification serialized by Gson. Inserting serializes and appends a row, reading deserializes
 * every row in id order, and deleting clears the table.
 */
package com.obvalin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.obvalin.model.AppNotification;

import java.util.ArrayList;

/**
 * Stores the notifications the push service receives, one row each, as the JSON the server sent.
 */
public class NotificationOperations extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "obvalin_notifications.db";
    private static final String TABLE_NOTIFICATIONS = "notifications";

    public NotificationOperations(Context context) {
        // The application context keeps the helper from holding on to an activity; the schema
        // version is 1.
        super(context.getApplicationContext(), DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NOTIFICATIONS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, notification TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertNotification(AppNotification appNotification) {
        ContentValues values = new ContentValues();
        values.put("notification", new Gson().toJson(appNotification));
        getWritableDatabase().insert(TABLE_NOTIFICATIONS, null, values);
    }

    public ArrayList<AppNotification> getAllNotifications() {
        ArrayList<AppNotification> notifications = new ArrayList<>();
        Gson gson = new Gson();
        // Sorting by the autoincrement _id returns notifications oldest first, in insertion order.
        // An empty table gives an empty list, and try-with-resources closes the cursor even if
        // parsing throws.
        try (Cursor cursor = getReadableDatabase().query(TABLE_NOTIFICATIONS, new String[]{"notification"},
                null, null, null, null, "_id")) {
            while (cursor.moveToNext()) {
                notifications.add(gson.fromJson(cursor.getString(0), AppNotification.class));
            }
        }
        return notifications;
    }

    public void deleteAllNotifications() {
        // A null where clause and null arguments delete every row.
        getWritableDatabase().delete(TABLE_NOTIFICATIONS, null, null);
    }
}
