/*
 * Edits a checklist that a CustomField holds as JSON, taking the field and its task from saved
 * state or the launch extras. setAdapter parses the items, reading fleet data when that is
 * non-empty and the field's data otherwise, and gives the list to CheckListAdapter. On back,
 * unless the adapter reports an update still running, the list is serialized into the field's
 * data. The field is then returned as a RESULT_OK extra keyed by the CustomField class name.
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
import com.google.gson.reflect.TypeToken;
import com.kwik.messenger.R;
import com.obvalin.adapter.CheckListAdapter;
import com.obvalin.model.CustomField;
import com.obvalin.model.CustomFieldCheckListItem;
import com.obvalin.model.Task;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.Log;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

import java.util.ArrayList;

public class CheckListActivity extends BaseActivity implements View.OnClickListener {
    private CheckListAdapter checkListAdapter;
    private final int iBack = R.id.llBack;
    private RecyclerView rvCheckList;
    private ArrayList<CustomFieldCheckListItem> checkListItems;
    private CustomField customField;
    private Task currentTask;
    private final String TAG = CheckListActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.obvalin.R.layout.activity_check_list);
        init(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == iBack) {
            performBackAction();
        }
    }

    private void init(Bundle savedInstanceState) {
        Log.e(TAG,"init");
        // Saved state takes precedence over the launch extras. Both use the class names as keys,
        // matching onSaveInstanceState.
        Bundle bundle = savedInstanceState;
        if (savedInstanceState == null) {
            bundle = getIntent().getExtras();
        }
        if (bundle != null) {
            customField = bundle.getParcelable(CustomField.class.getName());
            currentTask = bundle.getParcelable(Task.class.getName());
        }
        TextView tvTitle = findViewById(R.id.tvTitle);
        View llBack = findViewById(R.id.llBack);
        llBack.setOnClickListener(this);
        rvCheckList = findViewById(com.obvalin.R.id.rvCheckList);
        rvCheckList.setLayoutManager(new LinearLayoutManager(this));
        // Needs customField already read from the bundle, since getChecklist parses its data.
        setAdapter();
        tvTitle.setText(customField.getLabelName(this));
    }

    public void performBackAction() {
        // A true status keeps the screen open and shows a wait message, so a half-finished update
        // is not returned.
        if (checkListAdapter != null && checkListAdapter.getStatus()) {
            Utils.snackBar(this, getString(com.obvalin.R.string.please_wait_while_updating_data_text), findViewById(com.obvalin.R.id.rlParent), 2);
        } else {
            Gson gson = new Gson();
            // Serializes the same list instance the adapter edits, so changes made in the rows are
            // included. If parsing produced no list, the field's data is kept as it was.
            String listString = gson.toJson(checkListItems, new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
            }.getType());
            if (checkListItems != null) {
                customField.setData(listString);
            }
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelable(CustomField.class.getName(), customField);
            Log.e(TAG,"CustomField Sent: "+customField.toString());
            intent.putExtras(bundle);
            setResult(Activity.RESULT_OK, intent);
            // Closes the screen after the result is set.
            Transition.exit(this);
        }
    }

    @Override
    public void onBackPressed() {
        performBackAction();
    }

    private void setAdapter() {
        // A parse error is caught and reported. checkListItems then stays null, so
        // performBackAction leaves the field's data untouched.
        try {
            checkListItems = getChecklist(customField);
            if (checkListItems != null) {
                checkListAdapter = new CheckListAdapter(this, checkListItems);
                rvCheckList.setAdapter(checkListAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.snackBar(this, getString(com.obvalin.R.string.parse_problem), findViewById(com.obvalin.R.id.rlParent), 0);
        }
    }

    private ArrayList<CustomFieldCheckListItem> getChecklist(CustomField customField) {
        Log.e(TAG,"CustomField: "+customField.toString());
        Log.e(TAG,"CustomField Data: "+customField.getData());
        // Null or "" fleet data means data is parsed, while fleet data such as "[...]" is parsed
        // instead. Either way, performBackAction writes the result into data, not into fleet data.
        if (customField.getFleet_data() == null) {
            return new Gson().fromJson(customField.getData(), new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
            }.getType());
        } else if (customField.getFleet_data().equalsIgnoreCase("")) {
            return new Gson().fromJson(customField.getData(), new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
            }.getType());
        } else {
            return new Gson().fromJson(customField.getFleet_data(), new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
            }.getType());
        }
    }

    /**
     * Accessors for the field and task this screen was opened with.
     */
    public CustomField getCurrentTaskCustomField() {
        return customField;
    }

    public Task getCurrentTask() {
        return currentTask;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the field object as it is now, which matters because setData runs only on back.
        outState.putParcelable(Task.class.getName(), currentTask);
        outState.putParcelable(CustomField.class.getName(), customField);
        super.onSaveInstanceState(outState);
    }
}
