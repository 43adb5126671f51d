/*
 * Parses tasks from server-style JSON with Gson and walks them through Task's status rules. At
 * each status the tests check where the positive and negative buttons lead, which string each
 * shows, and whether the task is editable or completed. step checks one status and then moves the
 * task on, so the steps in a test depend on the one before. The accept and arrived entries of
 * app_optional_fields change the path. The cases are a pickup, a delivery, a taxi ride, and final
 * or unknown statuses.
 */
package com.obvalin.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.obvalin.appdata.Constants.TaskStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Task's status rules on tasks as the server sends them; the screens move a task with setJob_status(next.value). */
@RunWith(RobolectricTestRunner.class)
public class TaskTest {

    private static Task task(String json) {
        return new Gson().fromJson(json, Task.class);
    }

    /**
     * Task reads its accept and arrived settings from these labelled entries. The leading comma
     * lets the result follow job_status directly; options("1", "0") sets accept to 1 and arrived
     * to 0.
     */
    private static String options(String accept, String arrived) {
        return ",\"fields\":{\"app_optional_fields\":[{\"label\":\"accept\",\"value\":\"" + accept
                + "\"},{\"label\":\"arrived\",\"value\":\"" + arrived + "\"}]}";
    }

    /** The current status, then the buttons TaskDetailsActivity shows for it; the task is moved on to the next status. */
    private static void step(Task task, TaskStatus now, boolean editable, TaskStatus next, int nextText,
                             TaskStatus negative, int negativeText) {
        // Each message is prefixed with the current status, so a failure names the step where the
        // path went off.
        assertEquals(now, task.getTaskStatus());
        assertEquals(now + " editable", editable, task.isEditable());
        assertFalse(now + " completed", task.isCompleted());
        assertEquals(now + " next", next, task.getNextPositiveStatus());
        assertEquals(now + " next text", nextText, task.getNextPositiveStatusText());
        assertEquals(now + " negative", negative, task.getNextNegativeStatus());
        assertEquals(now + " negative text", negativeText, task.getNextNegativeStatusText());
        // next.value is the number the server would send, stored as text as the JSON gives it.
        task.setJob_status(String.valueOf(next.value));
    }

    @Test
    public void pickupWithAcceptAndArrivedOptionsGoesThroughEveryStep() {
        // A pickup (job_type 1) with accept and arrived both "1" takes the full path: ASSIGNED,
        // ACCEPTED, STARTED, ARRIVED, SUCCESSFUL.
        Task task = task("{\"job_id\":1001,\"job_type\":1,\"job_status\":1" + options("1", "1") + "}");
        assertTrue(task.isNegativeButtonEnable());
        step(task, TaskStatus.ASSIGNED, false, TaskStatus.ACCEPTED, TaskStatus.ACCEPTED.activeResourceId,
                TaskStatus.DECLINED, TaskStatus.DECLINED.activeResourceId);
        step(task, TaskStatus.ACCEPTED, false, TaskStatus.STARTED, TaskStatus.STARTED.activeResourceId,
                TaskStatus.CANCELED, TaskStatus.CANCELED.activeResourceId);
        // With the arrived option a started task is not editable yet: it has to arrive first.
        step(task, TaskStatus.STARTED, false, TaskStatus.ARRIVED, TaskStatus.ARRIVED.passiveResourceId,
                TaskStatus.CANCELED, TaskStatus.CANCELED.activeResourceId);
        // Only after arrival is the task editable. Its negative action fails it and shows FAILED's
        // passive text, just as the step before offered ARRIVED with its passive text.
        step(task, TaskStatus.ARRIVED, true, TaskStatus.SUCCESSFUL, TaskStatus.SUCCESSFUL.activeResourceId,
                TaskStatus.FAILED, TaskStatus.FAILED.passiveResourceId);
        // Once the task is SUCCESSFUL it is completed, no longer editable, and offers no next
        // status either way.
        assertTrue(task.isCompleted());
        assertFalse(task.isEditable());
        assertEquals(TaskStatus.NONE, task.getNextPositiveStatus());
        assertEquals(TaskStatus.NONE, task.getNextNegativeStatus());
    }

    @Test
    public void deliveryWithoutOptionsAndOtherAcceptValues() {
        Task task = task("{\"job_id\":1002,\"job_type\":2,\"job_status\":1}");
        // No accept option: the ACCEPTED step stays, shown as "acknowledge", and the task can't be declined.
        assertFalse(task.isNegativeButtonEnable());
        step(task, TaskStatus.ASSIGNED, false, TaskStatus.ACCEPTED, TaskStatus.ACKNOWLEDGED.activeResourceId,
                TaskStatus.DECLINED, TaskStatus.DECLINED.activeResourceId);
        // The step above left the task ACCEPTED; this jumps to status 4, STARTED. Without the
        // arrived option a started delivery is editable at once, and its negative action is
        // INCIDENT rather than CANCELED.
        task.setJob_status("4");
        step(task, TaskStatus.STARTED, true, TaskStatus.SUCCESSFUL, TaskStatus.SUCCESSFUL.activeResourceId,
                TaskStatus.INCIDENT, TaskStatus.INCIDENT.activeResourceId);

        // Accept 2: assigned goes straight to started, and the negative action cancels.
        Task skipAccept = task("{\"job_id\":1005,\"job_type\":2,\"job_status\":1" + options("2", "0") + "}");
        step(skipAccept, TaskStatus.ASSIGNED, false, TaskStatus.STARTED, TaskStatus.STARTED.activeResourceId,
                TaskStatus.CANCELED, TaskStatus.CANCELED.activeResourceId);

        // Final and unknown statuses offer no action.
        for (String status : new String[]{"7", "8", "9", "10"}) {
            // These reuse the delivery task; every status from 7 to 10 counts as completed.
            task.setJob_status(status);
            assertTrue(status, task.isCompleted());
        }
        // 42 matches no TaskStatus, so the status is NONE, which is neither completed nor open to
        // any action.
        Task unknown = task("{\"job_id\":1006,\"job_type\":2,\"job_status\":42}");
        assertEquals(TaskStatus.NONE, unknown.getTaskStatus());
        assertFalse(unknown.isCompleted());
        assertEquals(TaskStatus.NONE, unknown.getNextPositiveStatus());
        assertEquals(TaskStatus.NONE, unknown.getNextNegativeStatus());
    }

    @Test
    public void taxiArrivesBeforeTheRideStarts() {
        // vertical "1" makes this a taxi task, with accept on and arrived off.
        Task task = task("{\"job_id\":1070,\"job_type\":1,\"job_status\":1,\"vertical\":\"1\"" + options("1", "0") + "}");
        assertTrue(task.isTaxiTask());
        // In the taxi order ARRIVED comes before STARTED, unlike the pickup path. negative[i] is
        // the negative action at ride[i], so four negatives cover the four steps between five
        // statuses.
        TaskStatus[] ride = {TaskStatus.ASSIGNED, TaskStatus.ACCEPTED, TaskStatus.ARRIVED, TaskStatus.STARTED, TaskStatus.SUCCESSFUL};
        TaskStatus[] negative = {TaskStatus.DECLINED, TaskStatus.CANCELED, TaskStatus.CANCELED, TaskStatus.FAILED};
        for (int i = 0; i < negative.length; i++) {
            assertEquals(ride[i], task.getTaskStatus());
            assertEquals(ride[i] + " next", ride[i + 1], task.getNextPositiveTaxiStatus());
            assertEquals(ride[i] + " next text", ride[i + 1].taxiResourceId, task.getNextPositiveStatusTaxiText());
            assertEquals(ride[i] + " negative text", negative[i].taxiResourceId, task.getNextNegativeStatusTaxiText());
            // The task is moved with the taxi rule's own next status, not the general one.
            task.setJob_status(String.valueOf(task.getNextPositiveTaxiStatus().value));
            if (ride[i + 1] == TaskStatus.STARTED) {
                // A ride under way fails, whatever its type.
                assertEquals(TaskStatus.FAILED, task.getNextNegativeStatus());
            }
        }
        // After four steps the ride is SUCCESSFUL, and no taxi action follows.
        assertTrue(task.isCompleted());
        assertEquals(TaskStatus.NONE, task.getNextPositiveTaxiStatus());
    }
}
