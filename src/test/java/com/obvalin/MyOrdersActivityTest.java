/*
 * Runs the My orders screen under Robolectric against the seeded test server and checks three
 * behaviours. The row count in each tab is checked against the seeded tasks, split by the date in
 * their job_time. Removing every older task in the seed shows the older tab's empty-state message.
 * The pickup's details screen is driven through its statuses until its positive button disappears,
 * then a refresh must enable the delivery row that was locked.
 */
package com.obvalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obvalin.activities.MyOrdersActivity;
import com.obvalin.activities.TaskDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.LocalDate;
import java.util.Iterator;

/**
 * My orders lists today's and older tasks (viewTaskForDate show_tasks 0/1) in two tabs, says
 * so when a tab has none, and keeps a delivery locked until its pickup is done.
 */
public class MyOrdersActivityTest extends TasksTestBase {

    /**
     * Counts seeded tasks on today's date (today true) or before it (today false); a task dated
     * after today is in neither count. Both sides are ISO yyyy-MM-dd strings, so compareTo's
     * lexical order is also date order.
     */
    private long tasksOn(boolean today) {
        String now = LocalDate.now().toString();
        return tasks().stream().filter(t -> {
            // Assumes job_time begins with the date; a value shorter than ten characters makes
            // substring throw.
            String day = t.get("job_time").getAsString().substring(0, 10);
            return today ? day.equals(now) : day.compareTo(now) < 0;
        }).count();
    }

    @Test
    public void todayAndOlderTabsListTheirTasks() {
        MyOrdersActivity activity = openMyOrders();
        RecyclerView today = tab(activity, 0);
        layOut(today);
        // Compares the rows the list has laid out with the seed count, so this holds only while
        // all of today's rows fit in the laid-out area.
        assertEquals(tasksOn(true), today.getChildCount());
        row(today, "Elm Road");

        // the tab's view is built anew (as after the back stack) and lists the tasks again
        FragmentManager fragments = activity.getSupportFragmentManager();
        // "f0" is the tag the ViewPager2 fragment adapter gives the fragment for item id 0, which
        // by default is the first page.
        Fragment todayTab = fragments.findFragmentByTag("f0");
        // Detach then attach destroys and rebuilds the fragment's view while keeping the fragment.
        // commitNow makes the new view exist before tab() looks it up below.
        fragments.beginTransaction().detach(todayTab).commitNow();
        fragments.beginTransaction().attach(todayTab).commitNow();
        RecyclerView again = tab(activity, 0);
        layOut(again);
        assertEquals(tasksOn(true), again.getChildCount());

        // Switching without smooth scrolling creates page 1 at once, so tab(activity, 1) can find
        // its list.
        activity.<ViewPager2>findViewById(R.id.vpOrders).setCurrentItem(1, false);
        RecyclerView older = tab(activity, 1);
        layOut(older);
        assertEquals(tasksOn(false), older.getChildCount());
        row(older, "Birch Way");
    }

    @Test
    public void aTabWithoutTasksShowsItsMessage() throws Exception {
        reseed(seed -> {
            // Removal goes through the iterator because removing from the array inside a for-each
            // would throw ConcurrentModificationException. Seed tasks with a negative day_offset
            // are the ones dropped, which leaves the older tab empty.
            for (Iterator<JsonElement> it = seed.getAsJsonArray("tasks").iterator(); it.hasNext(); ) {
                JsonObject task = it.next().getAsJsonObject();
                if (task.get("day_offset").getAsInt() < 0) it.remove();
            }
        });
        MyOrdersActivity activity = openMyOrders();
        activity.<ViewPager2>findViewById(R.id.vpOrders).setCurrentItem(1, false);
        // The list's parent is the page layout, which holds the list, the no-data layout and the
        // message.
        View page = (View) tab(activity, 1).getParent();
        assertEquals(View.GONE, page.findViewById(R.id.rvOrders).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.lNoData).getVisibility());
        assertEquals(activity.getString(R.string.no_task_message_older),
                ((TextView) page.findViewById(R.id.tvNoTaskMessage)).getText().toString());
    }

    @Test
    public void aDeliveryIsLockedUntilItsPickupIsCompleted() {
        MyOrdersActivity activity = openMyOrders();
        RecyclerView today = tab(activity, 0);
        View delivery = row(today, "Elm Road");
        // While the pickup is incomplete, the delivery row is disabled and covered by a visible
        // overlay.
        assertFalse(delivery.findViewById(R.id.rlTask).isEnabled());
        assertEquals(View.VISIBLE, delivery.findViewById(R.id.vOverlay).getVisibility());

        // the driver works the pickup through to the end
        TaskDetailsActivity pickup = Robolectric.buildActivity(TaskDetailsActivity.class,
                tap(activity, row(today, "Baker Street").findViewById(R.id.rlTask))).setup().get();
        // The loop ends when the screen hides its positive button, which the test treats as the
        // pickup's last status.
        while (pickup.findViewById(R.id.btnPositive).getVisibility() == View.VISIBLE) {
            String before = task(1001).get("job_status").getAsString(), shown = text(pickup, R.id.tvTaskStatus);
            click(pickup.findViewById(R.id.btnPositive));
            // the server changes before it answers: wait for the screen too, or the next tap repeats this status
            waitFor(() -> !task(1001).get("job_status").getAsString().equals(before)
                    && !text(pickup, R.id.tvTaskStatus).equals(shown), "the pickup's next status");
        }
        assertEquals("6", task(1001).get("job_status").getAsString());

        ((View) today.getParent().getParent()).findViewById(R.id.btnRefresh).performClick();
        // Polls because the refreshed list arrives asynchronously. The row is looked up again on
        // each poll because the list may rebind its rows after the refresh.
        waitFor(() -> row(today, "Elm Road").findViewById(R.id.rlTask).isEnabled(), "the delivery unlocked");
        assertEquals(View.GONE, row(today, "Elm Road").findViewById(R.id.vOverlay).getVisibility());
    }
}
