/*
 * Opens tasks through My orders as a driver does and checks what the details screen and its
 * sub-screens change on the server, in the returned result Intent, or in the device's preferences.
 * The row at "Oak Avenue" is task 1003. Its custom field 0 opens the checklist screen and field 1
 * opens the table screen. Several tests wait on two conditions at once, the server's JSON and the
 * screen or adapter, because the server updates before the app has taken its answer.
 */
package com.obvalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvalin.activities.CheckListActivity;
import com.obvalin.activities.RelatedTaskActivity;
import com.obvalin.activities.SubTaskActivity;
import com.obvalin.activities.TaskDetailsActivity;
import com.obvalin.adapter.SubTaskAdapter;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Constants;
import com.obvalin.model.CustomField;
import com.obvalin.utility.Prefs;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * A task opened from the list, its related tasks, and its checklist and table fields
 * (task 1003 of the seed is started, so both fields are editable).
 */
public class TaskDetailsActivityTest extends TasksTestBase {

    @Test
    public void aTaskFromTheListShowsAndMovesToItsNextStatusOnTheServer() {
        // openTask waits for tab 0 (today) to fill, then taps the row whose address contains the
        // text.
        TaskDetailsActivity details = openTask("Oak Avenue");
        TextView address = details.findViewById(R.id.tvTaskAddress);
        assertEquals("Billie Brown, 7 Oak Avenue, Springfield", address.getText().toString());
        // Both views carry shared-element transition names.
        assertEquals("address", address.getTransitionName());
        assertEquals("taskTypeAndTime", details.findViewById(R.id.tvTaskTypeAndTime).getTransitionName());

        // started, no arrived step: the next status is successful
        String shown = text(details, R.id.tvTaskStatus);
        // click first idles 2 seconds, so the app's double-tap guard lets the tap through.
        click(details.findViewById(R.id.btnPositive));
        // the server changes before it answers: wait for the screen too
        waitFor(() -> task(1003).get("job_status").getAsInt() == Constants.TaskStatus.SUCCESSFUL.value
                && !text(details, R.id.tvTaskStatus).equals(shown), "the new status");
        // The status shows the passive label of SUCCESSFUL, and with no step left the positive
        // button is gone.
        assertEquals(details.getString(Constants.TaskStatus.SUCCESSFUL.passiveResourceId), text(details, R.id.tvTaskStatus));
        assertEquals(View.GONE, details.findViewById(R.id.btnPositive).getVisibility());

        // Leaving through llBack sets RESULT_OK with reloadTasksList true.
        click(details.findViewById(R.id.llBack));
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        assertTrue(shadowOf(details).getResultIntent().getBooleanExtra("reloadTasksList", false));
    }

    @Test
    public void relatedTasksListTheChainAndShowATappedTask() {
        TaskDetailsActivity details = openTask("Baker Street");
        // tap clicks the related-tasks link and returns the started Intent, which then builds
        // RelatedTaskActivity.
        RelatedTaskActivity related = Robolectric.buildActivity(RelatedTaskActivity.class,
                tap(details, details.findViewById(R.id.tvRelatedTasks))).setup().get();
        RecyclerView list = related.findViewById(R.id.rvRelatedTasks);
        // layOut measures the list at 1080 by 20000 px, so every row of a short list is a child.
        // The chain therefore counts as 2 children.
        layOut(list);
        assertEquals(2, list.getChildCount());
        assertFalse("the delivery waits for its pickup", row(list, "Elm Road").findViewById(R.id.rlTask).isEnabled());

        // Tapping a row expands llTaskDetails on the same screen instead of starting another
        // activity.
        click(row(list, "Baker Street").findViewById(R.id.rlTask));
        assertEquals(View.VISIBLE, related.findViewById(R.id.llTaskDetails).getVisibility());
        assertTrue(text(related, R.id.tvTaskAddress).contains("12 Baker Street"));
    }

    @Test
    public void aChecklistTickReachesTheServerAndBackReturnsTheField() {
        CheckListActivity checklist = openField(CheckListActivity.class, 0);
        RecyclerView list = checklist.findViewById(R.id.rvCheckList);
        layOut(list);
        // The first item's checkbox is ticked directly, skipping click's 2-second idle.
        list.getChildAt(0).findViewById(R.id.cbCheckListItem).performClick();

        // while the tick is on its way, back waits
        checklist.onBackPressed();
        assertFalse(checklist.isFinishing());
        assertEquals(checklist.getString(R.string.please_wait_while_updating_data_text), snackbar(checklist));

        // fleet_data stays empty until the server stores the driver's copy, a JSON array with one
        // object per item.
        waitFor(() -> !field("safety_checklist").get("fleet_data").getAsString().isEmpty(), "the checklist on the server");
        JsonArray sent = JsonParser.parseString(field("safety_checklist").get("fleet_data").getAsString()).getAsJsonArray();
        assertTrue(sent.get(0).getAsJsonObject().get("check").getAsBoolean());
        assertFalse(sent.get(1).getAsJsonObject().get("check").getAsBoolean());

        checklist.onBackPressed();
        // The second back, after the update has finished, closes the screen. Finishing may happen
        // only after the looper runs, so the test waits for it.
        waitFor(checklist::isFinishing, "the checklist screen to close");
        // The result carries the CustomField under its class name, and its data must equal what
        // the server received.
        CustomField returned = shadowOf(checklist).getResultIntent().getParcelableExtra(CustomField.class.getName());
        assertEquals(sent, JsonParser.parseString(returned.getData()));
    }

    @Test
    public void aChecklistWithoutItemsGoesBackUnchanged() throws Exception {
        // The seed is rewritten before anything opens, blanking the data of task 1003's first
        // custom field, the checklist.
        reseed(seed -> {
            for (JsonElement t : seed.getAsJsonArray("tasks")) {
                if (t.getAsJsonObject().get("job_id").getAsInt() == 1003) {
                    t.getAsJsonObject().getAsJsonObject("fields").getAsJsonArray("custom_field").get(0).getAsJsonObject().addProperty("data", "");
                }
            }
        });
        CheckListActivity checklist = openField(CheckListActivity.class, 0);
        // Back goes through at once and the field returns with data "".
        checklist.onBackPressed();
        CustomField returned = shadowOf(checklist).getResultIntent().getParcelableExtra(CustomField.class.getName());
        assertEquals("", returned.getData());
    }

    @Test
    public void completingATableRowReachesTheServer() {
        SubTaskActivity table = openField(SubTaskActivity.class, 1);
        View row = rowOf(table, 0);
        // The row's status cell is column 2, so on the server cell(…, 0) turns from "0" to "1".
        click(row.findViewById(R.id.btnComplete));
        // a second tap before the list is laid out again has no row to act on
        row.findViewById(R.id.btnCancel).performClick();
        // the server changes before the app takes its answer: wait for the adapter too
        waitFor(() -> "1".equals(cell(field("delivery_items"), 0))
                && !((SubTaskAdapter) table.<RecyclerView>findViewById(R.id.rvSubTasks).getAdapter()).getStatus(), "the row on the server");
        assertCompleted(table, true);
    }

    @Test
    public void aRefusedTableUpdateRollsTheRowBack() {
        SubTaskActivity table = openField(SubTaskActivity.class, 1);
        // With the server stopped, the update request fails.
        server.stop();
        click(rowOf(table, 0).findViewById(R.id.btnComplete));
        waitFor(() -> snackbar(table) != null, "the failure");
        assertCompleted(table, false);
        // The model cell at row 0, column 2 is back to "0" as well as the row's views.
        assertEquals("0", table.getSubTasks().getBody().get(0).get(2).getVal(""));
    }

    @Test
    public void offlineWithCachingTheTableChangeIsKeptOnTheDevice() {
        SubTaskActivity table = openField(SubTaskActivity.class, 1);
        // Caching is switched on, then a broadcast of lost connectivity makes the app see the
        // device as offline.
        AppManager.getInstance().setCaching(context, true);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        // The row shows as completed locally even without the server.
        click(rowOf(table, 0).findViewById(R.id.btnComplete));
        assertCompleted(table, true);

        Prefs prefs = Prefs.with(context);
        // Queued changes are kept as a JSON array in the "offline_sub_task_updates" preference,
        // read here with "[]" as the default.
        JsonObject change = JsonParser.parseString(prefs.getString("offline_sub_task_updates", "[]"))
                .getAsJsonArray().get(0).getAsJsonObject();
        // The five fields are joined into one string: job 1003, label delivery_items, row 0,
        // column 2, data "1".
        assertEquals("1003/delivery_items/0/2/1", change.get("job_id").getAsString() + "/" + change.get("custom_field_label").getAsString()
                + "/" + change.get("row").getAsString() + "/" + change.get("col").getAsString() + "/" + change.get("data").getAsString());
        // The cached task stores the table as a JSON string inside JSON, so its quotes are
        // escaped. The Java literal therefore matches the text \"val\":\"1\".
        assertTrue(prefs.getString("offline_task_1003", "").contains("\\\"val\\\":\\\"1\\\""));
        // The server's copy is untouched.
        assertEquals("", field("delivery_items").get("fleet_data").getAsString());
    }

    /** Task 1003's custom field at the index, opened from its details screen. */
    private <T extends Activity> T openField(Class<T> screen, int index) {
        TaskDetailsActivity details = openTask("Oak Avenue");
        // llCustomFields holds one child per custom field, in the task's order.
        Intent intent = tap(details, ((ViewGroup) details.findViewById(R.id.llCustomFields)).getChildAt(index));
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Looks up task 1003's field on the server by its label and fails the test if none matches.
     */
    private JsonObject field(String label) {
        for (JsonElement f : task(1003).getAsJsonObject("fields").getAsJsonArray("custom_field")) {
            if (label.equals(f.getAsJsonObject().get("label").getAsString())) return f.getAsJsonObject();
        }
        throw new AssertionError("no field " + label);
    }

    /** The status cell of the row in the server's table (its fleet copy once there is one). */
    private static String cell(JsonObject field, int row) {
        // Before the first update fleet_data is "", so the seeded data table is read instead.
        String fleetData = field.get("fleet_data").getAsString();
        JsonObject table = JsonParser.parseString(fleetData.isEmpty() ? field.get("data").getAsString() : fleetData).getAsJsonObject();
        // Reads body[row][2].val, the status cell, whose value is "0" or "1".
        return table.getAsJsonArray("body").get(row).getAsJsonArray().get(2).getAsJsonObject().get("val").getAsString();
    }

    private static View rowOf(SubTaskActivity table, int row) {
        RecyclerView list = table.findViewById(R.id.rvSubTasks);
        // The list is laid out again on each call, so the returned child reflects the latest
        // binding.
        layOut(list);
        return list.getChildAt(row);
    }

    private static void assertCompleted(SubTaskActivity table, boolean completed) {
        View row = rowOf(table, 0);
        // A completed row shows linearTaskCompleted and hides llCompleteCancel; an open row is the
        // reverse.
        assertEquals(completed ? View.VISIBLE : View.GONE, row.findViewById(R.id.linearTaskCompleted).getVisibility());
        assertEquals(completed ? View.GONE : View.VISIBLE, row.findViewById(R.id.llCompleteCancel).getVisibility());
        // The action button's label is checked only for a completed row.
        if (completed) {
            assertEquals(table.getString(R.string.completed), ((Button) row.findViewById(R.id.btnAction)).getText().toString());
        }
    }
}
