/*
 * Stand-in for the Freshchat SDK (com.freshchat.consumer.sdk), which is not served here. Written
 * from the app's calls only: it tells its own pushes apart by the data entry "source"="freshchat"
 * and posts them as a system notification (title "title", text "body" or else "message") with the
 * icons, priority and sound of the notification config; it keeps the user the app identifies.
 */
package com.freshchat.consumer.sdk;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class Freshchat {
    private static final String CHANNEL_ID = "freshchat_channel";
    private static Freshchat instance;
    private final Context context;
    private FreshchatNotificationConfig notificationConfig = new FreshchatNotificationConfig();
    private FreshchatUser user = new FreshchatUser();
    private int notificationId;

    private Freshchat(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Creates the instance on first call without any app ID or key, where the real SDK must first
     * be set up through Freshchat.init with a FreshchatConfig.
     */
    public static synchronized Freshchat getInstance(Context context) {
        if (instance == null) {
            instance = new Freshchat(context);
        }
        return instance;
    }

    public void setNotificationConfig(FreshchatNotificationConfig notificationConfig) {
        this.notificationConfig = notificationConfig;
    }

    public FreshchatUser getUser() {
        return user;
    }

    /**
     * Only keeps the user and logs it, where the real SDK also sends the user's details to the
     * Freshchat service.
     */
    public void setUser(FreshchatUser user) {
        this.user = user;
        Log.i("Freshchat", "user " + user.firstName + ", " + user.email + ", " + user.phone);
    }

    public static boolean isFreshchatNotification(RemoteMessage message) {
        return "freshchat".equals(message.getData().get("source"));
    }

    public static void handleFcmMessage(Context context, RemoteMessage message) {
        Freshchat freshchat = getInstance(context);
        FreshchatNotificationConfig config = freshchat.notificationConfig;
        Map<String, String> data = message.getData();
        String text = data.get("body") != null ? data.get("body") : data.get("message");
        String title = data.get("title") != null ? data.get("title")
                : freshchat.context.getApplicationInfo().loadLabel(freshchat.context.getPackageManager()).toString();

        NotificationManager manager = (NotificationManager) freshchat.context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Chat", NotificationManager.IMPORTANCE_HIGH));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(freshchat.context, CHANNEL_ID)
                .setSmallIcon(config.smallIcon != 0 ? config.smallIcon : freshchat.context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setPriority(config.priority)
                .setAutoCancel(true);
        if (config.largeIcon != 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(freshchat.context.getResources(), config.largeIcon));
        }
        if (config.soundEnabled) {
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }
        Intent launch = freshchat.context.getPackageManager().getLaunchIntentForPackage(freshchat.context.getPackageName());
        if (launch != null) {
            // Tapping opens the app's launch screen, where a real Freshchat push opens its chat
            // screen.
            builder.setContentIntent(PendingIntent.getActivity(freshchat.context, 0, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify(CHANNEL_ID, freshchat.notificationId++, builder.build());
    }
}
