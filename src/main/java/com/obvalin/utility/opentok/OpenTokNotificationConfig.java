/*
 * Posts a high-priority call notification from a Firebase push. The push data holds a JSON string
 * under "message", which is read for its text and its integer flag. The flag picks the title: 18
 * gives an incoming call and any other value a call update. The flag is also the notification id
 * and the pending intent's request code, so pushes with the same flag replace each other. Tapping
 * the notification opens the launcher activity.
 */
package com.obvalin.utility.opentok;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.obvalin.LauncherActivity;
import com.obvalin.R;
import com.obvalin.utility.Utils;

import org.json.JSONObject;

/**
 * Turns a call push (flags 18 and 20-23) into a call notification that opens the app.
 */
public class OpenTokNotificationConfig {

    private static final String CHANNEL_ID = "obvalin_calls";
    private final RemoteMessage remoteMessage;

    public OpenTokNotificationConfig(RemoteMessage remoteMessage) {
        this.remoteMessage = remoteMessage;
    }

    public void handlePush(Context context) {
        String text = "";
        int flag = 0;
        // A missing or malformed message leaves the text empty and the flag at 0, and the
        // notification is still posted.
        try {
            JSONObject message = new JSONObject(remoteMessage.getData().get("message"));
            text = message.optString("message");
            flag = message.optInt("flag");
        } catch (Exception e) {
            e.printStackTrace();
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O. Creating the channel again with the same id on each
        // push does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.call_notification_channel), NotificationManager.IMPORTANCE_HIGH));
        }
        Intent intent = new Intent(context, LauncherActivity.class);
        // The main action and launcher category make the intent match a launch from the home
        // screen.
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // FLAG_UPDATE_CURRENT keeps one pending intent for each flag value and refreshes it on
        // each push.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, flag, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_notif)
                .setContentTitle(context.getString(flag == 18 ? R.string.incoming_call : R.string.call_update))
                .setContentText(Utils.assign(text))
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // The tag together with the flag forms the notification's key, so a later push with the
        // same flag replaces the one shown.
        notificationManager.notify(CHANNEL_ID, flag, builder.build());
    }
}
