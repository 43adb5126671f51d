/*
 * Signs driver1 in, follows the app to Home, and checks its task list and its badge. The first
 * test taps the task at 12 Baker Street, checks that TaskDetailsActivity receives jobs 1001 and
 * 1002 as linked tasks, then changes the stub data and returns RESULT_OK so that Home fetches its
 * list again. The second test delivers a push message on a separate thread and checks that the
 * badge shows 1.
 */
package com.obvalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.obvalin.activities.TaskDetailsActivity;
import com.obvalin.appdata.Dependencies;
import com.obvalin.fcm.MyFirebaseMessagingService;
import com.obvalin.model.Task;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Home's task list (linked tasks, reload on the 507 result) and its notification badge. */
public class HomeActivityTest extends SignInTestBase {

    private HomeActivity home() {
        HomeActivity home = open(HomeActivity.class, next(signIn("driver1", "secret1"), HomeActivity.class));
        // The list counts as loaded once its adapter is set.
        waitFor(() -> ((RecyclerView) home.findViewById(R.id.rvTasks)).getAdapter() != null, "today's tasks");
        return home;
    }

    private static List<String> addresses(HomeActivity home) {
        return rows(home.findViewById(R.id.rvTasks), R.id.tvAddress);
    }

    @Test
    public void tappedTaskOpensWithItsLinkedTasksAndTheResultReloadsTheList() throws Exception {
        HomeActivity home = home();
        List<String> shown = addresses(home);
        RecyclerView list = home.findViewById(R.id.rvTasks);
        int pickup = 0;
        while (!shown.get(pickup).contains("12 Baker Street")) pickup++;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // past the double-tap guard
        list.getChildAt(pickup).findViewById(R.id.rlTask).performClick();

        Intent details = next(home, TaskDetailsActivity.class);
        List<String> linked = new ArrayList<>();
        for (Task task : details.<Task>getParcelableArrayListExtra("parent_tasks_list")) linked.add(task.getJob_id());
        assertEquals(Arrays.asList("1001", "1002"), linked);

        // meanwhile the server drops a task of today
        String token = Dependencies.getAccessToken(context);
        reseed(seed -> {
            seed.getAsJsonArray("fleets").get(0).getAsJsonObject().addProperty("access_token", token);
            // Seed task 5 is the one at 88 Cedar Court, which the last check expects to be gone.
            seed.getAsJsonArray("tasks").remove(5);
        });
        // receiveResult delivers RESULT_OK to Home as if the details screen had finished with it.
        shadowOf(home).receiveResult(details, Activity.RESULT_OK, new Intent());
        waitFor(() -> addresses(home).size() == shown.size() - 1, "the reloaded list");
        assertFalse(addresses(home).stream().anyMatch(a -> a.contains("88 Cedar Court")));
    }

    @Test
    public void taskPushedWhileHomeIsOpenRaisesTheBadge() throws Exception {
        HomeActivity home = home();
        TextView badge = home.findViewById(R.id.tvNotificationBadge);
        assertEquals(View.GONE, badge.getVisibility());
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // The service runs on its own thread, which the test joins; then the main looper is idled
        // so anything the service posted to the UI runs before the badge is read.
        Thread fcm = new Thread(() -> service.onMessageReceived(new RemoteMessage.Builder("driver@push")
                .addData("message", "{\"flag\":2,\"job_id\":1002,\"message\":\"Task 1002 assigned\"}").build()));
        fcm.start();
        fcm.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
    }
}
