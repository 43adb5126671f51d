/*
 * Reads the task and its parent list from the extras. render() derives the buttons and links from
 * the task's current status. A status change or a returned custom field updates the in-memory task
 * and sets reloadTasksList. showTaskHeader and changeJobStatus are static; the header one is
 * reused by RelatedTaskActivity, and changeJobStatus reports back through a Runnable instead of
 * touching this screen.
 */
package com.obvalin.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.appdata.Constants;
import com.obvalin.appdata.Dependencies;
import com.obvalin.appdata.Restring;
import com.obvalin.location.LocationUtils;
import com.obvalin.model.CustomField;
import com.obvalin.model.Extras;
import com.obvalin.model.Task;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.Utils;

import java.util.ArrayList;

/**
 * One task: time, type, address and status, the buttons that move it to its next status, its
 * custom fields (checklists and tables open their own screens), its related tasks and its
 * invoice. Back hands reloadTasksList / taskDeleted to the list that opened it (request 507).
 */
public class TaskDetailsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the checklist and table screens opened from a custom field.
     */
    private static final int REQUEST_CUSTOM_FIELD = 521;
    public boolean reloadTasksList;
    public boolean taskDeleted;
    private Task task;
    private ArrayList<Task> parentTaskList;
    private TextView tvTaskStatus, tvRelatedTasks, tvInvoice;
    private Button btnPositive, btnNegative;
    private LinearLayout llCustomFields;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_details);
        Bundle bundle = getIntent().getExtras();
        task = bundle.getParcelable(Task.class.getName());
        // May be null; it is only forwarded to RelatedTaskActivity.
        parentTaskList = bundle.getParcelableArrayList("parent_tasks_list");

        tvTaskStatus = findViewById(R.id.tvTaskStatus);
        tvRelatedTasks = findViewById(R.id.tvRelatedTasks);
        tvInvoice = findViewById(R.id.tvInvoice);
        btnPositive = findViewById(R.id.btnPositive);
        btnNegative = findViewById(R.id.btnNegative);
        llCustomFields = findViewById(R.id.llCustomFields);
        showTaskHeader(this, task);
        Utils.setOnClickListener(this, findViewById(R.id.llBack), btnPositive, btnNegative, tvRelatedTasks, tvInvoice);
        render();
    }

    /**
     * Fills the screen's tvTaskTypeAndTime and tvTaskAddress (the customer's name before the address).
     */
    static void showTaskHeader(Activity activity, Task task) {
        ((TextView) activity.findViewById(R.id.tvTaskTypeAndTime)).setText(task.getTimeOfTask(activity) + " - " + task.getTaskTypeText(activity));
        // Line breaks in the address are removed so the text reads as one line. Example: customer
        // N with address A shows "N, A", and an empty name shows only A.
        String address = task.getJobAddress().replaceAll("\\n", "");
        ((TextView) activity.findViewById(R.id.tvTaskAddress)).setText(task.getCustomerName().isEmpty() ? address : task.getCustomerName() + ", " + address);
    }

    private void render() {
        tvTaskStatus.setText(Restring.getString(this, task.getTaskStatusDescription()));
        // The positive button shows only when the current status has a next step, and its label is
        // looked up for that step.
        boolean hasNext = task.getNextPositiveStatus() != Constants.TaskStatus.NONE;
        btnPositive.setVisibility(hasNext ? View.VISIBLE : View.GONE);
        if (hasNext) {
            btnPositive.setText(Restring.getString(this, task.getNextPositiveStatusText()));
        }
        // The negative button also needs the task's own enable flag.
        boolean hasNegative = task.getNextNegativeStatus() != Constants.TaskStatus.NONE && task.isNegativeButtonEnable();
        btnNegative.setVisibility(hasNegative ? View.VISIBLE : View.GONE);
        if (hasNegative) {
            btnNegative.setText(Restring.getString(this, task.getNextNegativeStatusText()));
        }
        // The related-tasks link shows only for a related count above zero; its text is set even
        // while it is hidden.
        tvRelatedTasks.setVisibility(task.getRelated_job_count() > 0 ? View.VISIBLE : View.GONE);
        tvRelatedTasks.setText(Restring.getString(this, task.getRelatedTaskText()));
        tvInvoice.setVisibility(task.hasInvoice(this) ? View.VISIBLE : View.GONE);
        renderCustomFields();
    }

    private void renderCustomFields() {
        llCustomFields.removeAllViews();
        if (!task.hasCustomFields()) {
            return;
        }
        // Converts 8dp to pixels; for example, a density of 2.0 gives 16px of padding above and
        // below.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        for (final CustomField customField : task.getFields().getCustom_field()) {
            TextView tvField = new TextView(this);
            tvField.setPadding(0, padding, 0, padding);
            // Only checklist and table fields open a screen. Other types show their label and raw
            // data inline.
            if (isCheckList(customField) || isTable(customField)) {
                tvField.setText(customField.getLabelName(this) + "  >");
                tvField.setOnClickListener(v -> openCustomField(customField));
            } else {
                tvField.setText(customField.getLabelName(this) + ": " + customField.getData());
            }
            llCustomFields.addView(tvField);
        }
    }

    private boolean isCheckList(CustomField customField) {
        return "checklist".equalsIgnoreCase(customField.getData_type());
    }

    private boolean isTable(CustomField customField) {
        return "table".equalsIgnoreCase(customField.getData_type());
    }

    private void openCustomField(CustomField customField) {
        // Only checklists and tables reach this method, so every field that is not a checklist
        // opens the table screen.
        Intent intent = new Intent(this, isCheckList(customField) ? CheckListActivity.class : SubTaskActivity.class);
        intent.putExtra(CustomField.class.getName(), customField);
        intent.putExtra(Task.class.getName(), task);
        startActivityForResult(intent, REQUEST_CUSTOM_FIELD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The returned field replaces the first field with the same label. With no match nothing
        // is replaced, but the list is still marked for reload.
        if (requestCode == REQUEST_CUSTOM_FIELD && resultCode == Activity.RESULT_OK && data != null) {
            CustomField customField = data.getParcelableExtra(CustomField.class.getName());
            ArrayList<CustomField> customFields = task.getFields().getCustom_field();
            for (int i = 0; i < customFields.size(); i++) {
                if (customFields.get(i).getLabel().equals(customField.getLabel())) {
                    customFields.set(i, customField);
                    break;
                }
            }
            reloadTasksList = true;
            renderCustomFields();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llBack:
                onBackPressed();
                break;
            case R.id.btnPositive:
                // Sends the status named on the button. onStatusChanged then re-renders, so the
                // buttons move on to the following step.
                changeJobStatus(this, task, task.getNextPositiveStatus(), this::onStatusChanged);
                break;
            case R.id.btnNegative:
                changeJobStatus(this, task, task.getNextNegativeStatus(), this::onStatusChanged);
                break;
            case R.id.tvRelatedTasks:
                // The related screen gets the parent list from this screen's extras; no new search
                // is made.
                startActivity(new Intent(this, RelatedTaskActivity.class).putParcelableArrayListExtra("parent_tasks_list", parentTaskList));
                break;
            case R.id.tvInvoice:
                startActivity(new Intent(this, RideCompletedWebView.class).putExtra(Extras.class.getName(), task.getFields().getExtras()));
                break;
        }
    }

    private void onStatusChanged() {
        reloadTasksList = true;
        render();
    }

    /**
     * Sends the task's new status; on success the task takes it and onChanged runs.
     */
    static void changeJobStatus(Activity activity, final Task task, final Constants.TaskStatus status, final Runnable onChanged) {
        // The position is read from LocationUtils at the moment of the call.
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .add("job_id", task.getJob_id())
                .add("job_status", status.value)
                .add("lat", LocationUtils.getLATITUDE(activity))
                .add("lng", LocationUtils.getLONGITUDE(activity))
                .build();
        RestClient.getApiInterface(activity).changeJobStatus(Dependencies.getStringLocale(activity), commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, true, false) {
            @Override
            public void success(CommonResponse commonResponse) {
                // Only the local task is updated, holding the status's numeric value as text. The
                // list learns of the change through reloadTasksList.
                task.setJob_status(String.valueOf(status.value));
                onChanged.run();
            }

            @Override
            public void failure(APIError error) {
                // ResponseResolver has shown the message; the task keeps its status.
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The result is RESULT_OK whenever back is pressed, so the caller decides from the two
        // flags whether to reload.
        Intent intent = new Intent();
        intent.putExtra("reloadTasksList", reloadTasksList);
        intent.putExtra("taskDeleted", taskDeleted);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
