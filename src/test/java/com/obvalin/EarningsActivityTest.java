/*
 * Checks the earnings screen against sums the test computes itself from the stub's tasks. It keeps
 * the tasks with job_status 6, sorts their job_time dates into the seven days from a Monday, and
 * compares the results with the bar labels, bar heights and the week total. Other tests step back
 * and forward a week, tap day bars to filter the list, and shrink the page size so that scrolling
 * loads further pages. waitForWeek is the shared sync point: it waits for the week title and for
 * the shimmer placeholder to go away before anything is read.
 */
package com.obvalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obvalin.activities.EarningsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.format.DateTimeFormatter;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The week graph and totals, week navigation, one day's list and paging, against the
 * stub's weekly report (which sums driver1's successful tasks).
 */
public class EarningsActivityTest extends AccountTestBase {

    /**
     * Monday of the current week, computed once at class initialisation; open() expects the screen
     * to start on this week.
     */
    private static final LocalDate MONDAY = LocalDate.now().with(DayOfWeek.MONDAY);

    private EarningsActivity open() {
        EarningsActivity activity = Robolectric.buildActivity(EarningsActivity.class, openFromHome(R.id.tvMenuEarnings)).setup().get();
        waitForWeek(activity, MONDAY);
        return activity;
    }

    @Test
    public void weekTotalsAndBarsAreTheServersSums() {
        EarningsActivity activity = open();
        assertWeek(activity, MONDAY);
        // Runs main-looper work due within the next second, so anything the screen posted with a
        // delay has run before the bar heights are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        double[] days = earnings(MONDAY);
        for (int i = 0; i < 7; i++) {
            int height = activity.findViewById(id(activity, "vBar" + i)).getLayoutParams().height;
            // Only whether a bar has any height is compared with whether its day earned anything,
            // not the height's size.
            assertEquals("bar " + i + " drawn", days[i] > 0, height > 0);
        }
    }

    @Test
    public void previousAndNextWeekAndTheEmptyWeek() {
        EarningsActivity activity = open();
        // a second tap while the week is on its way is ignored
        activity.findViewById(R.id.tvPreWeek).performClick();
        // This tap lands before the previous week has arrived; if it were honoured, the screen
        // would go two weeks back and the wait for MONDAY.minusWeeks(1) would not be met.
        activity.findViewById(R.id.tvPreWeek).performClick();
        waitForWeek(activity, MONDAY.minusWeeks(1));
        assertWeek(activity, MONDAY.minusWeeks(1));
        // tasksOn(monday, 7) counts the week's successful tasks, and one list row is expected per
        // task.
        assertEquals(tasksOn(MONDAY.minusWeeks(1), 7), rows(activity.findViewById(R.id.recyclerview), R.id.tvOrderId).size());

        activity.findViewById(R.id.tvNextWeek).performClick();
        waitForWeek(activity, MONDAY);
        assertWeek(activity, MONDAY);

        // nothing of driver1's next week is done yet
        activity.findViewById(R.id.tvNextWeek).performClick();
        waitForWeek(activity, MONDAY.plusWeeks(1));
        // The empty week shows the no-task frame with its message and a total of "$0.00".
        assertEquals(View.VISIBLE, activity.findViewById(R.id.frameNoTask).getVisibility());
        assertEquals(activity.getString(R.string.no_earnings_message), text(activity, R.id.tvNoTaskMessage));
        assertEquals("$0.00", text(activity, R.id.tvTotalEarnings));
    }

    @Test
    public void tappingABarListsThatDayAndTappingAgainTheWeek() {
        EarningsActivity activity = open();
        LocalDate today = LocalDate.now();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        List<String> week = rows(list, R.id.tvOrderId);
        // getValue runs from Monday = 1 to Sunday = 7, so subtracting 1 gives bar indexes 0 to 6;
        // e.g. Wednesday is 3, which selects llBar2.
        View bar = activity.findViewById(id(activity, "llBar" + (today.getDayOfWeek().getValue() - 1)));
        // The same value mod 7 is the next day's index, wrapping Sunday (7) to llBar0, so otherBar
        // is never today's bar.
        View otherBar = activity.findViewById(id(activity, "llBar" + today.getDayOfWeek().getValue() % 7));

        bar.performClick();
        waitForTouchable(activity);
        // another day, then this one again: the list shows this day, not the week
        otherBar.performClick();
        waitForTouchable(activity);
        bar.performClick();
        waitForTouchable(activity);
        // Day rows are read by tvTimeAndDate, and each must end with today's date in the English
        // "dd MMM yyyy" pattern.
        List<String> day = rows(list, R.id.tvTimeAndDate);
        assertEquals(tasksOn(today, 1), day.size());
        for (String row : day) {
            assertTrue(row, row.endsWith(today.format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH))));
        }
        // A second tap on the selected bar goes back to the whole week, so the rows must equal the
        // ids captured before any tap.
        bar.performClick();
        waitForTouchable(activity);
        assertEquals(week, rows(list, R.id.tvOrderId));
    }

    private static void waitForTouchable(EarningsActivity activity) {
        // The wait ends once the window's FLAG_NOT_TOUCHABLE bit is clear, which the test takes as
        // the sign the answer is in.
        waitFor(() -> (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0, "the answer");
    }

    @Test
    public void scrollingPagesToTheEndOfTheWeek() throws Exception {
        // one linked group a page, and a second group today, so the week has two on any weekday
        reseed(seed -> {
            // Each week page holds one item, and marking job 1005 with status 6 makes it one of
            // the successful tasks that done() counts.
            seed.getAsJsonObject("settings").addProperty("week_page_size", 1);
            for (JsonElement task : seed.getAsJsonArray("tasks")) {
                if (task.getAsJsonObject().get("job_id").getAsInt() == 1005) task.getAsJsonObject().addProperty("job_status", 6);
            }
        });
        EarningsActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        View progress = activity.findViewById(R.id.progressBar);
        int expected = tasksOn(MONDAY, 7);
        // The first page alone must fall short of the week's tasks, or there would be nothing left
        // to page in.
        assertTrue(rows(list, R.id.tvOrderId).size() < expected);
        int shown;
        do {
            shown = rows(list, R.id.tvOrderId).size();
            assertTrue("no more rows than the week's tasks", shown <= expected);
            // The list is measured at 1080 by 50 pixels, so only a sliver is on screen and
            // scrolling by 100000 reaches its last row.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 50);
            list.scrollBy(0, 100000);
            waitFor(() -> progress.getVisibility() == View.GONE, "the next page");
        } while (rows(list, R.id.tvOrderId).size() > shown);
        assertEquals(expected, rows(list, R.id.tvOrderId).size());
    }

    /** Daily sums of driver1's successful tasks in the week, as the server holds them. */
    private double[] earnings(LocalDate monday) {
        double[] days = new double[7];
        for (JsonObject task : done()) {
            // The first 10 characters of job_time are the ISO date; subtracting epoch days gives
            // the offset from Monday, e.g. a Wednesday task gets 2.
            int day = (int) (LocalDate.parse(task.get("job_time").getAsString().substring(0, 10)).toEpochDay() - monday.toEpochDay());
            // Tasks outside the week are skipped, and each running sum is rounded to cents, so
            // 10.1 + 0.2 (10.299999999999999) is stored as 10.3 and prints as "10.3" in
            // assertWeek.
            if (day >= 0 && day < 7) days[day] = Math.round((days[day] + task.get("driver_job_total").getAsDouble()) * 100) / 100.0;
        }
        return days;
    }

    private int tasksOn(LocalDate from, int days) {
        int count = 0;
        for (JsonObject task : done()) {
            // This uses the same date slicing as earnings, but over any span from the given start;
            // a span of 1 counts a single day.
            long day = LocalDate.parse(task.get("job_time").getAsString().substring(0, 10)).toEpochDay() - from.toEpochDay();
            if (day >= 0 && day < days) count++;
        }
        return count;
    }

    private List<JsonObject> done() {
        List<JsonObject> done = new ArrayList<>();
        for (JsonObject task : tasks()) {
            // Only job_status 6 counts; every expected sum and row count in this class is built
            // from this filtered list.
            if (task.get("job_status").getAsInt() == 6) done.add(task);
        }
        return done;
    }

    private static void waitForWeek(EarningsActivity activity, LocalDate monday) {
        // The title prefix is the start and end day of the month without padding, e.g. "4-10 ";
        // across a month end the second number is smaller, e.g. "29-4 ".
        String title = monday.getDayOfMonth() + "-" + monday.plusDays(6).getDayOfMonth() + " ";
        waitFor(() -> text(activity, R.id.tvCurrentWeek).startsWith(title)
                && activity.findViewById(R.id.shimmer_view_container).getVisibility() == View.GONE, "the week of " + monday);
    }

    private void assertWeek(EarningsActivity activity, LocalDate monday) {
        double[] days = earnings(monday);
        double sum = 0;
        for (int i = 0; i < 7; i++) {
            TextView value = activity.findViewById(id(activity, "tvBarValue" + i));
            // A day without earnings makes its label INVISIBLE rather than GONE, so the label
            // keeps its space in the layout.
            assertEquals(days[i] == 0 ? View.INVISIBLE : View.VISIBLE, value.getVisibility());
            // The label is String.valueOf of the rounded sum, e.g. 24.0 prints "24.0", not
            // "24.00".
            if (days[i] > 0) assertEquals(String.valueOf(days[i]), value.getText().toString());
            sum += days[i];
        }
        // The total uses Locale.US two-decimal formatting after a dollar sign, e.g. 46.75 becomes
        // "$46.75".
        assertEquals(String.format(Locale.US, "$%.2f", sum), text(activity, R.id.tvTotalEarnings));
        // A week with earnings must not show the no-task frame.
        assertFalse(sum > 0 && activity.findViewById(R.id.frameNoTask).getVisibility() == View.VISIBLE);
    }

    private static int id(EarningsActivity activity, String name) {
        // Bar views are found by name, e.g. "vBar3"; getIdentifier returns 0 when no such id
        // exists, and findViewById then finds nothing.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }
}
