/*
 * Checks the notifications screen by feeding pushes straight into the messaging service's
 * onMessageReceived, then opening the screen from the home menu. Assertions read both the list
 * rows and NotificationOperations' store. They cover ordering, a clear-all that waits for the
 * dialog's confirmation, clearing on close, and that a later push leaves a closed screen's list as
 * it was.
 */
package com.obvalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.messaging.RemoteMessage;
import com.obvalin.activities.ContactUsActivity;
import com.obvalin.database.NotificationOperations;
import com.obvalin.fcm.MyFirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The notifications the push service stored, newest first, cleared by the user or on leaving. */
public class NotificationsActivityTest extends AccountTestBase {

    /**
     * The message text is pasted into the JSON unescaped, so it must not contain quotes or
     * backslashes. Every push names job 1002.
     */
    private void push(int flag, String message) {
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("driver@push")
                .addData("message", "{\"flag\":" + flag + ",\"job_id\":1002,\"message\":\"" + message + "\"}").build());
    }

    private NotificationsActivity open() {
        return Robolectric.buildActivity(NotificationsActivity.class, openFromHome(R.id.tvMenuNotifications)).setup().get();
    }

    @Test
    public void newestFirstAndClearAllAfterConfirming() {
        push(2, "Task 1002 assigned");
        push(6, "Task 1003 updated");
        NotificationsActivity activity = open();
        // The push sent second is listed first.
        assertEquals(Arrays.asList("Task 1003 updated", "Task 1002 assigned"),
                rows(activity.findViewById(R.id.rvNotificationsList), R.id.tvNotificationMessage));

        activity.findViewById(R.id.tvClearNotifications).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Both stored notifications are still present while the dialog is open, so nothing is
        // deleted before confirming.
        assertEquals(2, new NotificationOperations(context).getAllNotifications().size());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the confirmation posted to the main looper before the store and the list
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new NotificationOperations(context).getAllNotifications().isEmpty());
        assertTrue(rows(activity.findViewById(R.id.rvNotificationsList), R.id.tvNotificationMessage).isEmpty());
        assertEquals(activity.getString(R.string.no_notifications_for_now), text(activity, R.id.tvMessage));
    }

    @Test
    public void leavingTheScreenClearsThem() {
        push(4, "Task 1002 started");
        ActivityController<NotificationsActivity> screen = Robolectric.buildActivity(NotificationsActivity.class,
                openFromHome(R.id.tvMenuNotifications)).setup();
        NotificationsActivity activity = screen.get();
        assertEquals(1, rows(activity.findViewById(R.id.rvNotificationsList), R.id.tvNotificationMessage).size());
        activity.findViewById(R.id.llCloseMenu).performClick();
        assertTrue(activity.isFinishing());
        // The store is already empty right after the close click, with no looper idling in
        // between.
        assertTrue(new NotificationOperations(context).getAllNotifications().isEmpty());

        // a status change while another screen is in front leaves the closed one alone
        screen.pause();
        Robolectric.buildActivity(ContactUsActivity.class).setup();
        // A status-change push arrives while another screen is resumed, and the looper is then
        // idled so anything the push posted has run.
        push(6, "Task 1003 updated");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Task 1002 started"), rows(activity.findViewById(R.id.rvNotificationsList), R.id.tvNotificationMessage));
    }
}
