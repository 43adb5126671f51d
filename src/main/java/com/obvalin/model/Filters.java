package com.obvalin.model;

/**
 * The home list's filters; task_sorting holds a Constants.TaskSortingFilter code.
 */
public class Filters {

    private int task_sorting;

    public int getTaskSorting() {
        return task_sorting;
    }
}
