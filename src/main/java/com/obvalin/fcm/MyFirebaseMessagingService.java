/*
 * Receives Firebase Cloud Messaging pushes and routes each one: Freshchat and Fugu pushes are
 * handed to those SDKs, and the rest are parsed with Gson into an AppNotification whose flag
 * selects an action. Flags 18 and 20 to 23 go to the OpenTok handler. Otherwise, the app status
 * held by AppManager and the current activity decide the result. A push may only update app state,
 * be shown in-app with a short vibration and tone, or become a system notification built in
 * sendNotification. Non-Freshchat pushes that were handled without error are also echoed to a
 * relay host over UDP when that is enabled. The static NotificationManager is set by
 * sendNotification and reused by clearNotification.
 */
package com.obvalin.fcm;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatNotificationConfig;
import com.fugu.FuguNotificationConfig;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.obvalin.HomeActivity;
import com.obvalin.LauncherActivity;
import com.obvalin.R;
import com.obvalin.activities.TaskDetailsActivity;
import com.obvalin.activities.VerificationActivity;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Constants;
import com.obvalin.appdata.Dependencies;
import com.obvalin.appdata.Keys;
import com.obvalin.dialog.TaskNotificationDialog;
import com.obvalin.model.AppNotification;
import com.obvalin.receiver.NotificationReceiver;
import com.obvalin.utility.Log;
import com.obvalin.utility.Prefs;
import com.obvalin.utility.Utils;
import com.obvalin.utility.opentok.OpenTokNotificationConfig;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.getName();
    /**
     * Null until sendNotification posts its first system notification, which is why
     * clearNotification falls back to the context's service.
     */
    private static NotificationManager notificationManager;
    /**
     * Written only in resolvePushNotification, as a side effect of its null check, and holds the
     * last status read there.
     */
    private static Constants.AppStatus appStatus;
    /**
     * Created once per process on Android 8 and above and registered again on every
     * sendNotification call; registering an existing channel id again creates no duplicate.
     */
    private static NotificationChannel notificationChannel;

    /**
     * Reused for every push; its icon, sound and priority settings are reapplied each time a Fugu
     * push arrives.
     */
    private FuguNotificationConfig fuguNotificationConfig = new FuguNotificationConfig();
    /**
     * Used for both the channel and the builder, so posted notifications land in that channel.
     */
    private static String channelId = "notification_channel";

    /**
     * Cancels every notification this app has posted. Any exception, for example a null context
     * while the manager is unset, is caught and printed.
     */
    public static void clearNotification(Context context) {
        try {
            if (notificationManager != null) {
                notificationManager.cancelAll();
            } else {
                ((NotificationManager) context.getSystemService(NOTIFICATION_SERVICE)).cancelAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNewToken(String token) {
        // Called when Firebase issues or rotates the registration token; the token is persisted
        // through Dependencies against the application context.
        Dependencies.saveDeviceToken(getApplicationContext(), token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        try {
            // Freshchat pushes are checked first so they never reach the app's own parser. The
            // config is set before the message is handed over, so that notification uses the app's
            // icons, sound and high priority.
            if (Freshchat.isFreshchatNotification(message)) {
                FreshchatNotificationConfig freshchatNotificationConfig = new FreshchatNotificationConfig()
                        .setNotificationSoundEnabled(true)
                        .setSmallIcon(R.mipmap.ic_notif)
                        .setLargeIcon(R.mipmap.ic_launcher)
                        .setPriority(NotificationCompat.PRIORITY_HIGH);
                Freshchat.getInstance(getApplicationContext()).setNotificationConfig(freshchatNotificationConfig);
                Freshchat.getInstance(this);
                Freshchat.handleFcmMessage(getApplicationContext(), message);
            } else {
                // informServerViaUDP runs only if resolvePushNotification returns normally; an
                // exception from parsing or handling skips the UDP echo and is printed by the
                // catch below.
                resolvePushNotification(message);
                informServerViaUDP(message.getData().get("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Logging sits after the try block, so it runs even when handling failed.
        if (message.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + message.getData());
        }
        Log.e(TAG, "Received a GCM: " + message.getData().get("message"));
    }

    /**
     * Wraps the push's message JSON in an envelope and sends it as one UDP datagram, but only when
     * AppManager reports UDP enabled. Example: message {"flag":2} for fleet 42 yields an object
     * with device_type, fleet_id 42, flag 1 and data {"flag":2}.
     */
    private void informServerViaUDP(String message) {
        if (!AppManager.getInstance().isUdpEnable(this)) {
            return;
        }
        DatagramSocket clientSocket = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("device_type", Dependencies.getDeviceType(this));
            jsonObject.put("fleet_id", Dependencies.getFleetId(getApplicationContext()));
            jsonObject.put("flag", 1);

            // A null or non-JSON message throws here, before the socket is opened, so nothing is
            // sent and the catch prints the error.
            JSONObject dataObject = new JSONObject(message);

            jsonObject.put("data", dataObject);

            String stringMessage = jsonObject.toString();

            clientSocket = new DatagramSocket();
            // The host comes from the udp_relay_host preference with a built-in fallback; a name
            // that cannot be resolved throws into the catch.
            InetAddress address = InetAddress.getByName(Prefs.with(this).getString("udp_relay_host", "udp.relay.example"));

            byte[] msg = stringMessage.getBytes();
            // The datagram goes to fixed port 8015 from an ephemeral local port chosen by the
            // unbound socket.
            DatagramPacket sendPacket = new DatagramPacket(msg, msg.length, address, 8015);
            clientSocket.send(sendPacket);
            Log.i("Message", "==" + stringMessage);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the socket whether the send succeeded or threw.
            if (clientSocket != null)
                clientSocket.close();
        }
    }

    /**
     * Fugu pushes are shown by the Fugu SDK. Everything else is decoded from the message data key
     * into an AppNotification, stamped with the arrival time in epoch milliseconds and dispatched
     * on its flag. If the key is absent, Gson returns null, the next call throws, and the caller
     * catches it.
     */
    private void resolvePushNotification(RemoteMessage message) throws Exception {
        final String strMessage = message.getData().get("message");
        Log.e(TAG, "Message: " + strMessage);

        if (fuguNotificationConfig.isFuguNotification(message.getData())) {
            fuguNotificationConfig.setSmallIcon(R.mipmap.ic_notif);
            fuguNotificationConfig.setLargeIcon(R.mipmap.ic_launcher);
            fuguNotificationConfig.setNotificationSoundEnabled(true);
            fuguNotificationConfig.setPriority(NotificationCompat.PRIORITY_HIGH);
            fuguNotificationConfig.showNotification(getApplicationContext(), message.getData());
        } else {

            Gson gson = new Gson();
            final AppNotification notification = gson.fromJson(strMessage, AppNotification.class);
            notification.setArrived_at(Long.toString(System.currentTimeMillis()));

            int flag = notification.getFlag();
            Log.e(TAG, "flag: " + flag);

            // Flag 9 is ignored, and 10 and 14 only touch location tracking. All flags not listed,
            // and flag 15 after its extra step, go through the default branch.
            switch (flag) {
                case 9:
                    break;

                case 10: {
                    AppManager.getInstance().restartLocationUpdateService(getApplicationContext());
                    break;
                }

                case 14: {
                    AppManager appManager = AppManager.getInstance();
                    appManager.setLocationMode(getApplicationContext(), notification.getBattery_usage());
                    appManager.restartLocationUpdateService(getApplicationContext());
                    break;
                }

                // These pushes are handed over to the OpenTok handler
                case 18:
                case 20:
                case 21:
                case 22:
                case 23: {
                    // The handler receives the raw RemoteMessage rather than the parsed
                    // AppNotification.
                    new OpenTokNotificationConfig(message).handlePush(getApplicationContext());
                    break;
                }

                case 15: {
                    // The verification screen gets the status only when it is the current
                    // activity. The case then falls through to default, so flag 15 is also shown
                    // or posted like any other notification.
                    if (AppManager.getInstance().getActivity() instanceof VerificationActivity) {
                        VerificationActivity activity = (VerificationActivity) AppManager.getInstance().getActivity();
                        activity.updateRegistrationStatus(notification);
                    }
                }
                // falls through
                default: {
                    Log.e(TAG, "not return: " + flag);
                    // Flags 2, 4 and 6 are also stored in the database. An open HomeActivity
                    // refreshes its badge, and an open TaskDetailsActivity is marked for reload
                    // and closed.
                    if (flag == 2 || flag == 6 || flag == 4) {
                        notification.saveToDatabase(getApplicationContext());
                        if (AppManager.getInstance().getActivity() instanceof HomeActivity) {
                            ((HomeActivity) AppManager.getInstance().getActivity()).manageNotificationBadge();
                        }

                        if (AppManager.getInstance().getActivity() instanceof TaskDetailsActivity) {
                            final TaskDetailsActivity activity = (TaskDetailsActivity) AppManager.getInstance().getActivity();
                            // The field writes and onBackPressed run on the UI thread because
                            // Firebase calls onMessageReceived on a background thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.reloadTasksList = true;
                                    activity.taskDeleted = true;
                                    activity.onBackPressed();
                                }
                            });
                        }

                    }
                    // A null status sends the notification to resolveNotificationAction. A
                    // foreground app gets analyseNotification and a background app a system
                    // notification; any other status value leaves it unshown.
                    if ((appStatus = AppManager.getInstance().getAppStatus()) == null)
                        resolveNotificationAction(notification);
                    else {
                        switch (appStatus) {
                            case IN_FOREGROUND:
                                analyseNotification(notification);
                                break;
                            case IN_BACKGROUND:
                                sendNotification(notification);
                                break;
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * While LauncherActivity is current, a system notification is posted. Otherwise AppManager
     * shows the alert in-app, preceded by vibration and tone unless the flag is 8.
     */
    private void analyseNotification(AppNotification notification) {
        AppManager appManager = AppManager.getInstance();
        boolean isLauncher = appManager.getActivity() instanceof LauncherActivity;

        if (isLauncher) {
            sendNotification(notification);
        } else {
            if (notification.getFlag() != 8) {
                ringtone();
            }
            appManager.showNotification(notification);
        }

    }

    /**
     * Used when the app status is null. Flag 7 sets fleet availability true only when is_available
     * equals 1, so 0 or any other value sets it false. Flag 8 is dropped, and every other flag
     * becomes a system notification.
     */
    private void resolveNotificationAction(AppNotification appNotification) {

        switch (appNotification.getFlag()) {
            case 7: {
                AppManager.getInstance().setFleetStatus(getApplicationContext(), appNotification.getIs_available() == 1);
                break;
            }

            case 8:
                break;
            default:
                sendNotification(appNotification);
        }

    }

    private void sendNotification(final AppNotification appNotification) {
        Bundle extras = new Bundle();
        extras.putParcelable(NotificationReceiver.class.getName(), appNotification);

        Intent intentAck = getNotificationIntent();
        intentAck.putExtras(extras);

        Intent intentDecline = getNotificationIntent();
        intentDecline.setAction("decline");
        intentDecline.putExtras(extras);

        Intent openIntent = getNotificationIntent();
        openIntent.setAction("open");
        openIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        openIntent.putExtras(extras);

        if (appNotification.getAccept_button() == 0) {
            intentAck.setAction("acknowledge");
        } else if (appNotification.getAccept_button() == 1) {
            intentAck.setAction("accept");
        } else if (appNotification.getAccept_button() == 2) {
            intentAck.setAction("ok");
        }

        // Flag 8 posts nothing; it only informs the current activity, on its UI thread, when that
        // activity implements TaskNotificationDialog.Listener, passing a null second argument.
        if (appNotification.getFlag() == 8) {
            try {
                Activity activity = AppManager.getInstance().getActivity();
                if (activity instanceof TaskNotificationDialog.Listener) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((TaskNotificationDialog.Listener) activity).onTaskStatusChanged(appNotification.getFlag(), null);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Context context = getApplicationContext();
            // Persistence comes before the settings check, so flags other than 1 are saved to
            // shared preferences even when notifications are disabled. Flag 16 additionally calls
            // AppNotification.resetNotification.
            if (appNotification.getFlag() != 1)
                appNotification.saveToSharedPreferences(context);
            if (appNotification.getFlag() == 16)
                AppNotification.resetNotification(context);
            if (!AppManager.getInstance().getSetting(context, Keys.Setting.NOTIFICATIONS))
                return;


            // Utils.assign chooses between the push's message and the generic notification string
            // for both the collapsed and expanded text.
            final String strText = Utils.assign(appNotification.getMessage(), getString(R.string.obvalin_notification));
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent = new Intent(this, LauncherActivity.class);
            intent.setAction(Intent.ACTION_MAIN);

            // The refresh_data broadcast stays within this process and is sent only when
            // notifications are enabled, because the early return above skips it.
            Intent refreshIntent = new Intent("refresh_data");
            LocalBroadcastManager.getInstance(this).sendBroadcast(refreshIntent);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every
            // notification; tapping any of them opens LauncherActivity as a main launcher intent.
            final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // On Android 8 and above the channel must be registered before a notification on
            // channelId is posted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (notificationChannel == null) {
                    notificationChannel = new NotificationChannel(channelId, getString(R.string.app_notifcation), NotificationManager.IMPORTANCE_DEFAULT);
                }
                if (notificationManager != null)
                    notificationManager.createNotificationChannel(notificationChannel);
            }

            final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
            // BigTextStyle lets the full message expand beyond the single collapsed line of
            // content text.
            builder.setSmallIcon(R.mipmap.ic_notif)
                    .setContentTitle(getString(R.string.app_name))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(strText))
                    .setContentText(strText)
                    .setChannelId(channelId);
            builder.setContentIntent(pendingIntent);
            // A vibration setting of 0 uses the pattern {0, 3000}: no initial delay, then one 3000
            // ms vibration. Any other value uses the system default pattern.
            if (AppManager.getInstance().getNotificationVibration(context) == 0) {
                long[] vibrationPattern = {0, 3000};
                builder.setVibrate(vibrationPattern);
            } else {
                builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
            }

            String soundPath = AppManager.getInstance().getNotificationTone(context);
            soundPath = (soundPath == null ? "android.resource://" + getPackageName() + "/" + R.raw.ntf_tone : soundPath);
            builder.setSound(Uri.parse(soundPath));

            Notification notification = builder.build();
            // Auto-cancel removes the notification when tapped. With the repeat setting on,
            // FLAG_INSISTENT keeps replaying the sound until the notification is dismissed or
            // opened.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            if (AppManager.getInstance().getSetting(context, Keys.Setting.REPEAT_NOTIFICATIONS)) {
                notification.flags |= Notification.FLAG_INSISTENT;
            }

            notification.defaults |= Notification.DEFAULT_LIGHTS;

            // The fixed id 0 means each new notification replaces the previous one rather than
            // stacking.
            notificationManager.notify(0, notification);
        }
    }

    /**
     * Posts to the main thread, vibrates for 1000 ms and starts the tone; after 2000 ms it stops
     * and releases the player and cancels the vibration. If MediaPlayer.create cannot open the
     * tone it returns null, and the resulting exception is caught after the vibration has already
     * started.
     */
    private void ringtone() {
        try {
            new Handler(getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {

                        Vibrator v;
                        v = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);

                        if (v != null)
                            v.vibrate(1000);

                        Log.v("Start play", "Play");
                        String uri = AppManager.getInstance().getNotificationTone(getApplicationContext());
                        uri = (uri == null ? "android.resource://" + getPackageName() + "/" + R.raw.ntf_tone : uri);
                        final MediaPlayer mp = MediaPlayer.create(getApplicationContext(), Uri.parse(uri));
                        mp.start();

                        // new Handler() binds to the current thread's looper, which is the main
                        // looper because this runnable was posted there.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mp.stop();
                                mp.release();
                                if (v != null)
                                    v.cancel();
                            }
                        }, 2000);

                        Log.v("Play", "Play");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an intent addressed to NotificationReceiver with SINGLE_TOP and CLEAR_TOP flags; each
     * call returns a new instance, so callers can set different actions and extras on each.
     */
    private Intent getNotificationIntent() {
        Intent intentAck = new Intent(this, NotificationReceiver.class);
        intentAck.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intentAck;
    }

    private void setTimer(final AppNotification appNotification) {

        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (appNotification.getTimer() != 0) {
                        new CountDownTimer(appNotification.getTimer() * 1000L, 1000) {

                            @Override
                            public void onTick(long millisUntilFinished) {

                            }

                            @Override
                            public void onFinish() {
                                NotificationManager notificationManager =
                                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                                notificationManager.cancel(appNotification.getJob_id());
                            }
                        }.start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
