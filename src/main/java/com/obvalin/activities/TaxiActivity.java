/*
 * Moves one ride task through its taxi statuses. onCreate reads the Task parcel, draws the shared
 * task header and calls render, which shows the current status and buttons for the next positive
 * and negative statuses. A tap goes to changeStatus, which refuses while the fleet is off duty and
 * otherwise hands the change to TaskDetailsActivity.changeJobStatus. Its callback either opens the
 * invoice view or redraws from the task.
 */
package com.obvalin.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Constants;
import com.obvalin.appdata.Restring;
import com.obvalin.model.Extras;
import com.obvalin.model.Task;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

/**
 * A taxi ride (a task of vertical 1) moved through the taxi statuses while the fleet is on duty.
 * Completing a ride that has an invoice opens the invoice.
 */
public class TaxiActivity extends BaseActivity implements View.OnClickListener {
    private Task task;
    private TextView tvTaskStatus;
    private Button btnPositive, btnNegative;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taxi);
        // The starting intent must carry extras holding the Task under its class name; every later
        // step reads this field.
        task = getIntent().getExtras().getParcelable(Task.class.getName());
        tvTaskStatus = findViewById(R.id.tvTaskStatus);
        btnPositive = findViewById(R.id.btnPositive);
        btnNegative = findViewById(R.id.btnNegative);
        TaskDetailsActivity.showTaskHeader(this, task);
        Utils.setOnClickListener(this, findViewById(R.id.llBack), btnPositive, btnNegative);
        render();
    }

    private void render() {
        tvTaskStatus.setText(Restring.getString(this, task.getTaskStatusDescription()));
        // NONE means the task has no further positive taxi status, so the button is hidden instead
        // of being given a label.
        boolean hasNext = task.getNextPositiveTaxiStatus() != Constants.TaskStatus.NONE;
        btnPositive.setVisibility(hasNext ? View.VISIBLE : View.GONE);
        if (hasNext) {
            btnPositive.setText(Restring.getString(this, task.getNextPositiveStatusTaxiText()));
        }
        // The negative button needs both a next negative status and the task's own enable flag;
        // either one missing hides it.
        boolean hasNegative = task.getNextNegativeStatus() != Constants.TaskStatus.NONE && task.isNegativeButtonEnable();
        btnNegative.setVisibility(hasNegative ? View.VISIBLE : View.GONE);
        if (hasNegative) {
            btnNegative.setText(Restring.getString(this, task.getNextNegativeStatusTaxiText()));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llBack:
                onBackPressed();
                break;
            case R.id.btnPositive:
                changeStatus(task.getNextPositiveTaxiStatus());
                break;
            case R.id.btnNegative:
                changeStatus(task.getNextNegativeStatus());
                break;
        }
    }

    private void changeStatus(Constants.TaskStatus status) {
        // The on-duty flag is the one stored through AppManager.setFleetStatus, which reads false
        // when never saved, so nothing can change before the fleet goes on duty.
        if (!AppManager.getInstance().getFleetStatus(this)) {
            Utils.snackBar(this, Restring.getString(this, R.string.switch_to_on_duty), 2);
            return;
        }
        // The callback runs once changeJobStatus reports back and reads the same task object as
        // this screen.
        TaskDetailsActivity.changeJobStatus(this, task, status, () -> {
            // A completed ride with an invoice leaves for the invoice view with the task's Extras;
            // any other outcome redraws the status and buttons.
            if (task.isCompleted() && task.hasInvoice(this)) {
                Bundle bundle = new Bundle();
                bundle.putParcelable(Extras.class.getName(), task.getFields().getExtras());
                Transition.transit(this, RideCompletedWebView.class, bundle);
            } else {
                render();
            }
        });
    }
}
