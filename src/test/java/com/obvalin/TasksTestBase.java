package com.obvalin;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.obvalin.activities.MyOrdersActivity;
import com.obvalin.activities.TaskDetailsActivity;

import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * Task screens are reached as a driver does: sign in, Home's "My orders", a tab's list, a row.
 */
abstract class TasksTestBase extends AccountTestBase {

    /** Signs in on the sign-in form; returns the Intent of the screen the routing opens. */
    protected Intent signIn(String user, String password) {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        waitFor(() -> launcher.findViewById(R.id.btnSignIn) != null, "the sign-in form");
        ((EditText) launcher.findViewById(R.id.etEmail)).setText(user);
        ((EditText) launcher.findViewById(R.id.etPassword)).setText(password);
        launcher.findViewById(R.id.btnSignIn).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(launcher).getNextStartedActivity()) != null, "the screen after sign-in");
        return next[0];
    }

    protected MyOrdersActivity openMyOrders() {
        return Robolectric.buildActivity(MyOrdersActivity.class, openFromHome(R.id.tvMenuMyOrders)).setup().get();
    }

    /** Opens today's task whose row shows the address, as a tap on its row does. */
    protected TaskDetailsActivity openTask(String address) {
        MyOrdersActivity orders = openMyOrders();
        return Robolectric.buildActivity(TaskDetailsActivity.class,
                tap(orders, row(tab(orders, 0), address).findViewById(R.id.rlTask))).setup().get();
    }

    /** The server's copy of one of driver1's tasks. */
    protected JsonObject task(int jobId) {
        for (JsonObject t : tasks()) {
            if (t.get("job_id").getAsInt() == jobId) return t;
        }
        throw new AssertionError("no task " + jobId);
    }

    /** The list of the tab at the position (0 today, 1 older), once its answer has arrived. */
    protected static RecyclerView tab(MyOrdersActivity activity, int position) {
        View[] page = new View[1];
        waitFor(() -> {
            layOut(activity.getWindow().getDecorView());
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag("f" + position);
            page[0] = f == null ? null : f.getView();
            // the list is visible before the server answers: wait for it filled or the empty message
            return page[0] != null && (page[0].<RecyclerView>findViewById(R.id.rvOrders).getAdapter() != null
                    || page[0].findViewById(R.id.lNoData).getVisibility() == View.VISIBLE);
        }, "tab " + position);
        return page[0].findViewById(R.id.rvOrders);
    }

    /** The row of the list whose address shows the text. */
    protected static View row(RecyclerView list, String address) {
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tvAddress)).getText().toString().contains(address)) return row;
        }
        throw new AssertionError("no row for " + address);
    }

    /** Clicks past the app's double-tap guard (Utils.isClickable). */
    protected static void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        view.performClick();
    }

    /** Clicks the view and returns the Intent that started. */
    protected static Intent tap(Activity host, View view) {
        click(view);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        return intent;
    }

    protected static void layOut(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 20000);
    }
}
