/*
 * Handles the actions of task notifications. The "open" action starts LauncherActivity as a
 * launcher intent in a new task. Any other action cancels the notification whose id is the job id
 * of the AppNotification carried in the intent.
 */
package com.obvalin.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obvalin.LauncherActivity;
import com.obvalin.model.AppNotification;

/**
 * Receives the actions of a task notification: "open" opens the app, the others dismiss the notification.
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("open".equals(intent.getAction())) {
            Intent launchIntent = new Intent(context, LauncherActivity.class);
            launchIntent.setAction(Intent.ACTION_MAIN);
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // A receiver's context has no activity task, so startActivity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchIntent);
            return;
        }
        // The AppNotification is read from the extra keyed by this class's full name. Without that
        // extra nothing is cancelled.
        AppNotification appNotification = intent.getParcelableExtra(NotificationReceiver.class.getName());
        if (appNotification != null) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(appNotification.getJob_id());
        }
    }
}
