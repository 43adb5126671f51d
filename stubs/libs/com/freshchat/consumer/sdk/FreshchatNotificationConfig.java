/*
 * Stand-in for the Freshchat SDK (com.freshchat.consumer.sdk), which is not served here. Written
 * from the app's calls only: how Freshchat.handleFcmMessage shows a chat push (icons, priority,
 * sound), set with chained setters.
 */
package com.freshchat.consumer.sdk;

import androidx.core.app.NotificationCompat;

public class FreshchatNotificationConfig {
    int smallIcon;
    int largeIcon;
    int priority = NotificationCompat.PRIORITY_DEFAULT;
    boolean soundEnabled;

    public FreshchatNotificationConfig setNotificationSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
        return this;
    }

    public FreshchatNotificationConfig setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
        return this;
    }

    public FreshchatNotificationConfig setLargeIcon(int largeIcon) {
        this.largeIcon = largeIcon;
        return this;
    }

    public FreshchatNotificationConfig setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
