/*
 * Robolectric tests that open the cash-on-delivery orders screen from Home's menu as driver1 and
 * check it against the stub server's tasks. They check the rows' order ids and dates, the total
 * cash still to be remitted, and the no-orders message. open waits until the pending amount text
 * is filled before returning. cod works out the expected orders from the server's state,
 * independently of the screen.
 */
package com.obvalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obvalin.activities.ActivityCodOrders;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** The cash-on-delivery orders still to be remitted and their total. */
public class ActivityCodOrdersTest extends AccountTestBase {

    private ActivityCodOrders open() {
        ActivityCodOrders activity = Robolectric.buildActivity(ActivityCodOrders.class, openFromHome(R.id.tvMenuCodOrders)).setup().get();
        waitFor(() -> !text(activity, R.id.tvCashRemitted).isEmpty(), "the pending amount");
        return activity;
    }

    /** driver1's successful cash tasks not yet remitted, as the server holds them. */
    private List<JsonObject> cod() {
        List<JsonObject> cod = new ArrayList<>();
        for (JsonObject task : tasks()) {
            // A task without payment_method is skipped instead of failing in getAsInt. The code
            // expects job_status to be present on every task.
            if (task.has("payment_method") && task.get("payment_method").getAsInt() == 1 && task.get("job_status").getAsInt() == 6
                    && !task.has("cod_remitted")) cod.add(task);
        }
        return cod;
    }

    @Test
    public void rowsAndTotalCashToRemit() {
        // the server sends UTC times; a device far ahead of UTC shows each order on its own day
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
        // The default zone is restored in finally, so later tests in the same JVM keep their zone.
        try {
            ActivityCodOrders activity = open();
            double total = 0;
            List<String> expected = new ArrayList<>();
            for (JsonObject task : cod()) {
                total += task.get("total_amount").getAsDouble();
                String day = task.get("job_time").getAsString();
                // The expected date takes characters 8–10 as the day, 5–7 as the month and 0–4 as
                // the year of the server's yyyy-MM-dd prefix. So the screen must show the server's
                // day without shifting it into the device's zone.
                expected.add(activity.getString(R.string.order_id) + ": " + task.get("unique_order_id").getAsString() + " "
                        + activity.getString(R.string.date) + ": " + day.substring(8, 10) + "/" + day.substring(5, 7) + "/" + day.substring(0, 4));
            }
            List<String> ids = rows(activity.findViewById(R.id.rvCOD), R.id.tvOrderId), dates = rows(activity.findViewById(R.id.rvCOD), R.id.tvDate);
            List<String> shown = new ArrayList<>();
            // Ids and dates are paired by row position, because both lists are read from the same
            // laid-out children in the same order.
            for (int i = 0; i < ids.size(); i++) shown.add(ids.get(i) + " " + dates.get(i));
            assertEquals(expected.size(), shown.size());
            // The size check together with containsAll compares the rows without depending on
            // their order. The shown list is the failure message.
            assertTrue(shown.toString(), shown.containsAll(expected));
            // Locale.US fixes the decimal point as a dot, whatever the JVM's locale is.
            assertEquals(String.format(Locale.US, "Cash to be remitted: $ %.2f", total), text(activity, R.id.tvCashRemitted));
            assertEquals(View.GONE, activity.findViewById(R.id.tvNoOrders).getVisibility());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void ordersWithoutAnOrderIdAreDroppedLeavingNoOrders() throws Exception {
        // the server sends order id "0" for a task without one
        reseed(seed -> {
            for (JsonElement task : seed.getAsJsonArray("tasks")) task.getAsJsonObject().remove("unique_order_id");
        });
        // Removing the order ids leaves the tasks in place, so four still count as cash to remit.
        // The empty list on screen must then come from the app dropping them, not from there being
        // none.
        assertEquals(4, cod().size());
        ActivityCodOrders activity = open();
        assertEquals(0, rows(activity.findViewById(R.id.rvCOD), R.id.tvOrderId).size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvNoOrders).getVisibility());
    }
}
