/*
 * Sends pushes through MyFirebaseMessagingService.onMessageReceived on a separate thread, then
 * drains the main looper. What the app did is read from several places: posted system
 * notifications, the notification store, the pending_notification object in Prefs, AppManager
 * state, started services, dialogs and a local UDP socket. Whether the app counts as in the
 * foreground or background is set by a VerificationActivity that is either left resumed or paused.
 * Most tests depend on the AppManager reset that runs before each one.
 */
package com.obvalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvalin.activities.TaskDetailsActivity;
import com.obvalin.activities.VerificationActivity;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Dependencies;
import com.obvalin.database.NotificationOperations;
import com.obvalin.fcm.MyFirebaseMessagingService;
import com.obvalin.location.LocationUpdateService;
import com.obvalin.model.AppNotification;
import com.obvalin.utility.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Every flag family of a push, through onMessageReceived of the service the host creates. */
public class PushTest extends TasksTestBase {

    @Before
    public void freshProcess() {
        // No screen shown yet in this process (AppManager is a singleton that outlives a test).
        AppManager.getInstance().setActivity(null);
        // The app status is cleared along with the current activity.
        AppManager.getInstance().setAppStatus(null);
    }

    /** Delivers the push on a worker thread, as FCM does, then runs what it posted to the main thread. */
    private void push(String... keysAndValues) {
        // Arguments are key, value pairs; an odd count throws on the missing value.
        RemoteMessage.Builder builder = new RemoteMessage.Builder("x@fcm.googleapis.com");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            builder.addData(keysAndValues[i], keysAndValues[i + 1]);
        }
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // Joining the thread makes the service's work finish before the looper is idled.
        Thread fcm = new Thread(() -> service.onMessageReceived(builder.build()));
        fcm.start();
        try {
            fcm.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Runs everything the service posted to the main thread before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void push(int flag, String message) {
        push("message", "{\"flag\":" + flag + ",\"job_id\":1002,\"message\":\"" + message + "\"}");
    }

    private List<Notification> posted() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static String text(Notification notification) {
        // String.valueOf turns missing text into "null", so the assertion fails with a readable
        // value.
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private AppNotification pending() {
        // Returns null when nothing is saved under pending_notification.
        return Prefs.with(context).getObject("pending_notification", AppNotification.class);
    }

    private void inBackground() {
        // Setting up and then pausing leaves an activity created but not resumed, which these
        // tests treat as the app being in the background.
        Robolectric.buildActivity(VerificationActivity.class).setup().pause();
    }

    @Test
    public void backgroundPushIsPostedAndStoredByFlag() {
        inBackground();
        push(2, "Task 1002 assigned");
        assertEquals("Task 1002 assigned", text(posted().get(0)));
        assertEquals(1, new NotificationOperations(context).getAllNotifications().size());
        assertEquals(2, pending().getFlag());

        push(3, "Task 1002 note");
        // A second job push replaces the first system notification rather than adding one, and the
        // store stays at one entry while the pending notification takes the newer message.
        assertEquals(1, posted().size());
        assertEquals("Task 1002 note", text(posted().get(0)));
        assertEquals(1, new NotificationOperations(context).getAllNotifications().size());
        assertEquals("Task 1002 note", pending().getMessage());

        push(1, "New task");
        assertEquals("New task", text(posted().get(0)));
        // Flag 1 posts a notification but leaves the pending one unchanged.
        assertEquals("Task 1002 note", pending().getMessage());

        push(16, "Reset");
        // Flag 16 clears the pending notification.
        assertNull(pending());
    }

    @Test
    public void backgroundPushRefreshesHomesTasks() throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, signIn("driver1", "secret1")).setup();
        RecyclerView list = controller.get().findViewById(R.id.rvTasks);
        waitFor(() -> list.getAdapter() != null, "today's tasks");
        String token = Dependencies.getAccessToken(context);
        reseed(seed -> {
            // Copies the app's current token into the first fleet so the signed-in session still
            // matches after the reseed. A copy of the third seed task is then added as job 1060.
            seed.getAsJsonArray("fleets").get(0).getAsJsonObject().addProperty("access_token", token);
            JsonObject added = seed.getAsJsonArray("tasks").get(2).getAsJsonObject().deepCopy();
            added.addProperty("job_id", 1060);
            added.addProperty("job_address", "6 Rowan Row, Springfield");
            seed.getAsJsonArray("tasks").add(added);
        });
        // Pausing Home puts the app in the background before the push arrives.
        controller.pause();
        push(2, "Task 1060 assigned");
        waitFor(() -> rows(list, R.id.tvAddress).stream().anyMatch(a -> a.contains("6 Rowan Row")), "the new task on Home");
    }

    @Test
    public void newDeviceTokenIsSentWithTheNextSignIn() {
        // A token received before sign-in is sent as device_token when the next sign-in happens.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-from-firebase");
        signIn("driver1", "secret1");
        assertEquals("token-from-firebase", fleet().get("device_token").getAsString());
    }

    @Test
    public void foregroundPushShowsInAppDialog() {
        // A resumed activity makes the push show a dialog instead of a system notification.
        Robolectric.buildActivity(VerificationActivity.class).setup();
        push(3, "Task 1002 note");
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Task 1002 note", message.getText().toString());
        assertTrue(posted().isEmpty());
    }

    @Test
    public void availabilityPushBeforeAnyScreen() {
        // A flag 7 push with is_available 1 sets the fleet status even with no screen yet shown,
        // and posts nothing.
        push("message", "{\"flag\":7,\"is_available\":1}");
        assertTrue(AppManager.getInstance().getFleetStatus(context));
        assertTrue(posted().isEmpty());
    }

    @Test
    public void batteryModePushRestartsLocationService() {
        // An access token is saved first. A flag 14 push with battery_usage 1 then sets location
        // mode 1 and starts LocationUpdateService.
        Dependencies.saveAccessToken(context, "token");
        push("message", "{\"flag\":14,\"battery_usage\":1}");
        assertEquals(1, AppManager.getInstance().getLocationMode(context));
        Intent started = shadowOf((Application) context).getNextStartedService();
        assertEquals(LocationUpdateService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void approvalPushContinuesFromOpenVerificationScreen() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Waits because the launcher's sign-in form may not be shown at once.
        waitFor(() -> launcher.findViewById(R.id.btnSignIn) != null, "the sign-in form");
        ((EditText) launcher.findViewById(R.id.etEmail)).setText("pending1");
        ((EditText) launcher.findViewById(R.id.etPassword)).setText("secret3");
        launcher.findViewById(R.id.btnSignIn).performClick();
        // The one-element array lets the lambda keep the intent it found.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(launcher).getNextStartedActivity()) != null, "the verification screen");
        VerificationActivity activity = Robolectric.buildActivity(VerificationActivity.class, next[0]).setup().get();

        push("message", "{\"flag\":15,\"registration_status\":1,\"message\":\"Documents approved\"}");
        assertTrue(((TextView) activity.findViewById(R.id.tvRegistrationStatus)).getText().toString().endsWith("Documents approved"));
        // The approval push updates the open verification screen and moves on to Home.
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void taskPushClosesOpenTaskDetailsToReloadTheList() {
        TaskDetailsActivity details = openTask("Oak Avenue");
        // The open details screen finishes with reloadTasksList and taskDeleted set in its result,
        // and the push is also stored.
        push(4, "Task 1003 deleted");
        assertTrue(details.isFinishing());
        assertTrue(shadowOf(details).getResultIntent().getBooleanExtra("reloadTasksList", false));
        assertTrue(shadowOf(details).getResultIntent().getBooleanExtra("taskDeleted", false));
        assertEquals(1, new NotificationOperations(context).getAllNotifications().size());
    }

    @Test
    public void callPushIsHandedToOpenTok() {
        inBackground();
        // A flag 18 push posts a call-category notification titled with incoming_call and leaves
        // nothing pending.
        push(18, "Dispatcher calling");
        Notification call = posted().get(0);
        assertEquals(Notification.CATEGORY_CALL, call.category);
        assertEquals(context.getString(R.string.incoming_call), String.valueOf(call.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Dispatcher calling", text(call));
        assertNull(pending());
    }

    @Test
    public void chatPushesGoToTheirSdks() {
        inBackground();
        String appJson = "{\"flag\":3,\"message\":\"Task 1002 note\"}";
        // The first push uses the source/body keys, the second the fugu_push key. Each posts on
        // its own chat channel, and neither is saved as pending even though the first carries a
        // flag 3 app message.
        push("source", "freshchat", "body", "Chat reply", "message", appJson);
        push("fugu_push", "1", "message", "Fugu reply");
        List<String> channels = new ArrayList<>();
        for (Notification n : posted()) {
            channels.add(n.getChannelId());
        }
        assertEquals(2, channels.size());
        assertTrue(channels.contains("freshchat_channel") && channels.contains("fugu_channel"));
        assertNull(pending());
    }

    @Test
    public void malformedPushIsDropped() {
        inBackground();
        // A truncated JSON message and a push with no message key are both dropped: nothing is
        // posted, stored or pending.
        push("message", "{\"flag\":2,\"message\":");
        push("other", "no message key");
        assertTrue(posted().isEmpty());
        assertNull(pending());
        assertTrue(new NotificationOperations(context).getAllNotifications().isEmpty());
    }

    @Test
    public void udpReportGoesToRelayOnlyWhenEnabled() throws Exception {
        // The relay host comes from Prefs. The test binds local port 8015 to receive what the app
        // sends there.
        Prefs.with(context).save("udp_relay_host", "127.0.0.1");
        try (DatagramSocket relay = new DatagramSocket(8015, InetAddress.getByName("127.0.0.1"))) {
            // A 5 s timeout makes a missing report fail the test instead of hanging it.
            relay.setSoTimeout(5000);
            AppManager.getInstance().setUdpMode(context, true);
            push("message", "{\"flag\":8,\"message\":\"Task 1002 note\"}");
            DatagramPacket packet = new DatagramPacket(new byte[4096], 4096);
            relay.receive(packet);
            JsonObject report = JsonParser.parseString(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8)).getAsJsonObject();
            // The report carries flag 1 although the push had flag 8, with the push's message
            // under data.
            assertEquals(1, report.get("flag").getAsInt());
            assertEquals("Task 1002 note", report.getAsJsonObject("data").get("message").getAsString());

            AppManager.getInstance().setUdpMode(context, false);
            push("message", "{\"flag\":8,\"message\":\"Task 1002 note\"}");
            // With UDP mode off, a 300 ms wait that times out shows nothing was sent.
            relay.setSoTimeout(300);
            boolean received;
            try {
                relay.receive(packet);
                received = true;
            } catch (SocketTimeoutException e) {
                received = false;
            }
            assertFalse(received);
        }
    }
}
