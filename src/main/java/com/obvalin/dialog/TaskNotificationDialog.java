package com.obvalin.dialog;

import android.os.Bundle;

/**
 * Holds the listener that AppManager.showNotification tells about a task notification.
 */
public class TaskNotificationDialog {

    public interface Listener {
        void onTaskStatusChanged(int type, Bundle bundle);
    }
}
