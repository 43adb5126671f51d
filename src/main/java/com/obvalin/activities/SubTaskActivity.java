/*
 * Parses the table custom field passed in with its task into TableData and lists its rows through
 * SubTaskAdapter. The getters give other code the task, the field and the parsed table. Back is
 * refused while the adapter reports an update in progress. Otherwise the field object is returned
 * with RESULT_OK.
 */
package com.obvalin.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.obvalin.R;
import com.obvalin.adapter.SubTaskAdapter;
import com.obvalin.model.CustomField;
import com.obvalin.model.Task;
import com.obvalin.model.subtask.TableData;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

/**
 * Shows a table custom field, one row per item, with its complete / cancel / undo actions
 * (SubTaskAdapter). Back returns the field with its updated fleet_data.
 */
public class SubTaskActivity extends BaseActivity implements View.OnClickListener {
    private Task currentTask;
    private CustomField customField;
    private TableData tableData;
    private SubTaskAdapter subTaskAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_task);
        Bundle bundle = getIntent().getExtras();
        // Both extras are required. A missing bundle or field throws here or on the next line.
        currentTask = bundle.getParcelable(Task.class.getName());
        customField = bundle.getParcelable(CustomField.class.getName());
        ((TextView) findViewById(R.id.tvTitle)).setText(customField.getLabelName(this));
        findViewById(R.id.llBack).setOnClickListener(this);
        RecyclerView rvSubTasks = findViewById(R.id.rvSubTasks);
        rvSubTasks.setLayoutManager(new LinearLayoutManager(this));
        try {
            // fleet_data holds the fleet's own copy once it has changed; until then data does.
            tableData = new Gson().fromJson(Utils.isEmpty(customField.getFleet_data()) ? customField.getData() : customField.getFleet_data(), TableData.class);
            subTaskAdapter = new SubTaskAdapter(this, tableData.getBody(), tableData.getHead());
            rvSubTasks.setAdapter(subTaskAdapter);
        } catch (Exception e) {
            e.printStackTrace();
            Utils.snackBar(this, getString(R.string.parse_problem), findViewById(R.id.rlParent), 0);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.llBack) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // getStatus() returning true blocks leaving with a snackbar, so a running update is not
        // cut off.
        if (subTaskAdapter != null && subTaskAdapter.getStatus()) {
            Utils.snackBar(this, getString(R.string.please_wait_while_updating_data_text), findViewById(R.id.rlParent), 2);
            return;
        }
        Intent intent = new Intent();
        // The field object is sent back in its current state.
        intent.putExtra(CustomField.class.getName(), customField);
        setResult(Activity.RESULT_OK, intent);
        Transition.exit(this);
    }

    public Task getCurrentTask() {
        return currentTask;
    }

    public CustomField getCurrentTaskCustomField() {
        return customField;
    }

    public TableData getSubTasks() {
        return tableData;
    }
}
