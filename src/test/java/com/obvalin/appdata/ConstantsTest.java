/*
 * Checks that each lookup maps a known number to its constant and an unknown one to a fallback
 * instead of null. Task status, task type and related task type fall back to NONE, and linking
 * status to MIDDLE_TASK.
 */
package com.obvalin.appdata;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConstantsTest {

    @Test
    public void lookupsNeverReturnNull() {
        assertEquals(Constants.TaskStatus.SUCCESSFUL, Constants.TaskStatus.getTaskStatusByValue(6));
        // 42, -1 and 9 match no constant here, so each lookup gives its NONE.
        assertEquals(Constants.TaskStatus.NONE, Constants.TaskStatus.getTaskStatusByValue(42));
        assertEquals(Constants.TaskType.DELIVERY, Constants.TaskType.getTaskByValue(2));
        assertEquals(Constants.TaskType.NONE, Constants.TaskType.getTaskByValue(-1));
        assertEquals(Constants.RelatedTaskType.ROUTE, Constants.RelatedTaskType.getRelatedTaskTypeByValue(2));
        assertEquals(Constants.RelatedTaskType.NONE, Constants.RelatedTaskType.getRelatedTaskTypeByValue(9));
        // A task's linking status is 0 until set: a middle task; unknown values too.
        assertEquals(Constants.TASK_LINKING_STATUS.MIDDLE_TASK, Constants.TASK_LINKING_STATUS.getLinkingSatusByValue(0));
        assertEquals(Constants.TASK_LINKING_STATUS.LAST_TASK, Constants.TASK_LINKING_STATUS.getLinkingSatusByValue(3));
        assertEquals(Constants.TASK_LINKING_STATUS.MIDDLE_TASK, Constants.TASK_LINKING_STATUS.getLinkingSatusByValue(7));
    }
}
