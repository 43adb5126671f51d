package com.obvalin.model;

import java.util.ArrayList;

/**
 * The tasks of one day in groups: routed groups and the other groups, each group a list of tasks.
 */
public class FullDayTaskData {

    private ArrayList<ArrayList<Task>> routed_tasks;
    private ArrayList<ArrayList<Task>> data;

    public ArrayList<ArrayList<Task>> getRouted_tasks() {
        return routed_tasks;
    }

    public ArrayList<ArrayList<Task>> getData() {
        return data;
    }
}
