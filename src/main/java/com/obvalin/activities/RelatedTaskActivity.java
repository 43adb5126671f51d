/*
 * Lists the tasks passed under "parent_tasks_list" with TasksAsListAdapter. showTaskDetails fills
 * the details panel above the list with a tapped task's header and status. A missing extra gives
 * the adapter an empty list, while getParentTaskList still returns null.
 */
package com.obvalin.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvalin.R;
import com.obvalin.adapter.TasksAsListAdapter;
import com.obvalin.appdata.Restring;
import com.obvalin.model.Task;
import com.obvalin.structure.BaseActivity;

import java.util.ArrayList;

/**
 * The tasks related to a task, as a chain; a tapped task's details show above the list.
 */
public class RelatedTaskActivity extends BaseActivity {
    private ArrayList<Task> parentTaskList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_related_task);
        parentTaskList = getIntent().getParcelableArrayListExtra("parent_tasks_list");
        RecyclerView rvRelatedTasks = findViewById(R.id.rvRelatedTasks);
        rvRelatedTasks.setLayoutManager(new LinearLayoutManager(this));
        rvRelatedTasks.setAdapter(new TasksAsListAdapter(this, parentTaskList != null ? parentTaskList : new ArrayList<>()));
        findViewById(R.id.llBack).setOnClickListener(v -> onBackPressed());
    }

    public ArrayList<Task> getParentTaskList() {
        return parentTaskList;
    }

    public void showTaskDetails(Task task) {
        // The panel appears on the first tap and stays visible, and later taps overwrite its text.
        // showTaskHeader writes into this layout's tvTaskTypeAndTime and tvTaskAddress, so both
        // views must exist here.
        findViewById(R.id.llTaskDetails).setVisibility(View.VISIBLE);
        TaskDetailsActivity.showTaskHeader(this, task);
        ((TextView) findViewById(R.id.tvTaskStatus)).setText(Restring.getString(this, task.getTaskStatusDescription()));
    }
}
