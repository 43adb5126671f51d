/*
 * Shows today's task list and a menu that opens the fleet's other screens. Tasks are fetched by
 * getTasks when the screen is created, on every local "refresh_data" broadcast and on any result
 * for request 507. setTaskLinkStatus flattens the returned groups into tasksList, which
 * renderTasks displays and getParentTaskList searches for a task's linked group. fleetInfo comes
 * from the launching extras or from storage, goes to the profile screen and is replaced by the
 * profile's result, and supplies the terms URL. The notification badge is recounted from the
 * stored notifications on each resume.
 */
package com.obvalin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvalin.activities.ActivityCodOrders;
import com.obvalin.activities.ContactUsActivity;
import com.obvalin.activities.DynamicSideMenuWebView;
import com.obvalin.activities.EarningsActivity;
import com.obvalin.activities.MyOrdersActivity;
import com.obvalin.activities.ProfileActivity;
import com.obvalin.adapter.TasksAsListAdapter;
import com.obvalin.appdata.Constants;
import com.obvalin.appdata.Dependencies;
import com.obvalin.appdata.Restring;
import com.obvalin.database.NotificationOperations;
import com.obvalin.model.Filters;
import com.obvalin.model.FleetInfo;
import com.obvalin.model.FullDayTaskData;
import com.obvalin.model.Task;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.DateUtils;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the day's tasks and opens the fleet's other screens from a plain menu.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the profile screen, whose result may carry an updated FleetInfo.
     */
    private static final int REQUEST_PROFILE = 508;
    private RecyclerView rvTasks;
    private TextView tvNoTasks, tvNotificationBadge;
    private TasksAsListAdapter tasksAdapter;
    /**
     * Each fetch replaces this list rather than clearing it, and the new list reaches the adapter
     * through refreshAdapterDataSet.
     */
    private ArrayList<Task> tasksList = new ArrayList<>();
    private FleetInfo fleetInfo;
    // The push service sends "refresh_data" with every system notification.
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Nothing is read from the intent; every broadcast refetches the whole day's list.
            getTasks();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Bundle bundle = getIntent().getExtras();
        // Extras from the launching screen take precedence. The stored fleet is used when there
        // are no extras or when they hold no FleetInfo.
        if (bundle != null) {
            fleetInfo = bundle.getParcelable(FleetInfo.class.getName());
        }
        if (fleetInfo == null) {
            fleetInfo = Dependencies.getFleetInfo(this);
        }
        rvTasks = findViewById(R.id.rvTasks);
        tvNoTasks = findViewById(R.id.tvNoTasks);
        tvNotificationBadge = findViewById(R.id.tvNotificationBadge);
        rvTasks.setLayoutManager(new LinearLayoutManager(this));
        Utils.setOnClickListener(this, findViewById(R.id.tvMenuProfile), findViewById(R.id.tvMenuEarnings),
                findViewById(R.id.tvMenuMyOrders), findViewById(R.id.tvMenuCodOrders),
                findViewById(R.id.tvMenuNotifications), findViewById(R.id.tvMenuContactUs),
                findViewById(R.id.tvMenuTerms));
        // The first fetch starts before the receiver is registered, so a broadcast sent before the
        // next line runs is not received. The receiver is removed again in onDestroy.
        getTasks();
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter("refresh_data"));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The notifications screen clears the stored notifications when it is left.
        manageNotificationBadge();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvMenuProfile:
                // The profile screen gets the current fleet and is started for a result, so an
                // edited fleet can come back under REQUEST_PROFILE.
                Bundle bundle = new Bundle();
                bundle.putParcelable(FleetInfo.class.getName(), fleetInfo);
                Transition.transitForResult(this, ProfileActivity.class, REQUEST_PROFILE, bundle);
                break;
            case R.id.tvMenuEarnings:
                Transition.startActivity(this, EarningsActivity.class);
                break;
            case R.id.tvMenuMyOrders:
                Transition.startActivity(this, MyOrdersActivity.class);
                break;
            case R.id.tvMenuCodOrders:
                Transition.startActivity(this, ActivityCodOrders.class);
                break;
            case R.id.tvMenuNotifications:
                Transition.startActivity(this, NotificationsActivity.class);
                break;
            case R.id.tvMenuContactUs:
                Transition.startActivity(this, ContactUsActivity.class);
                break;
            case R.id.tvMenuTerms:
                Intent intent = new Intent(this, DynamicSideMenuWebView.class);
                intent.putExtra("header_webview", Restring.getString(this, R.string.home_menu_terms));
                // With no fleet loaded, the web view gets an empty URL instead of null.
                intent.putExtra("url_webview", fleetInfo != null ? Utils.assign(fleetInfo.getTNCUrl()) : "");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Today's tasks, asked for as MyOrdersFragment does for its today tab.
     */
    private void getTasks() {
        // Keeps only the part of today's date string before the first space, so any time part is
        // dropped.
        String date = DateUtils.getInstance().getTodaysDate().split(" ")[0];
        CommonParams params = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("date", date)
                .add("version", "v2")
                .add("show_tasks", 0)
                .build();
        RestClient.getApiInterface(this).viewTaskForDate(Dependencies.getStringLocale(this), params.getMap())
                .enqueue(new ResponseResolver<CommonResponse>(this, true, false) {
                    @Override
                    public void success(CommonResponse commonResponse) {
                        try {
                            // A parse or grouping error leaves an empty list, so the screen shows
                            // the no-tasks text instead of the earlier tasks.
                            setTaskLinkStatus(commonResponse.toResponseModel(FullDayTaskData.class));
                        } catch (Exception e) {
                            e.printStackTrace();
                            tasksList = new ArrayList<>();
                        }
                        renderTasks();
                    }

                    @Override
                    public void failure(APIError error) {
                        // A failed request also empties the list, and the previously shown tasks
                        // disappear.
                        tasksList = new ArrayList<>();
                        renderTasks();
                    }
                });
    }

    /**
     * Flattens the routed and the other task groups, marking each group's first, last and only
     * task and giving every task of a group the job ids of that group.
     */
    private void setTaskLinkStatus(FullDayTaskData fullDayTaskData) {
        ArrayList<List<Task>> listOfTaskLists = new ArrayList<>();
        tasksList = new ArrayList<>();
        // Routed groups are added first and the other groups after them, so routed tasks head the
        // flattened list.
        if (fullDayTaskData.getRouted_tasks() != null && !fullDayTaskData.getRouted_tasks().isEmpty())
            listOfTaskLists.addAll(fullDayTaskData.getRouted_tasks());
        if (fullDayTaskData.getData() != null && !fullDayTaskData.getData().isEmpty())
            listOfTaskLists.addAll(fullDayTaskData.getData());

        // Example: for a group A, B, C, A is marked first and C last, B keeps the status it
        // arrived with, and all three get the links A, B, C. A group with one task D marks D as
        // the only task and links it to D.
        for (List<Task> tasks : listOfTaskLists) {
            ArrayList<String> links = new ArrayList<>();
            for (Task task : tasks) {
                links.add(task.getJob_id());
            }
            for (int j = 0; j < tasks.size(); j++) {
                Task task = tasks.get(j);
                if (tasks.size() == 1) {
                    task.setLinkedLineStatus(Constants.TASK_LINKING_STATUS.ONLY_TASK.status);
                } else if (j == 0) {
                    task.setLinkedLineStatus(Constants.TASK_LINKING_STATUS.FIRST_TASK.status);
                } else if (j == tasks.size() - 1) {
                    task.setLinkedLineStatus(Constants.TASK_LINKING_STATUS.LAST_TASK.status);
                }
                // Every task of the group, a single task included, gets the job ids of the whole
                // group, its own id among them.
                task.setConnectedTask(links);
                tasksList.add(task);
            }
        }
    }

    private void renderTasks() {
        // An empty list only hides the adapter and leaves its data untouched. The adapter is
        // created on the first non-empty list and refreshed on later ones.
        if (tasksList.isEmpty()) {
            rvTasks.setVisibility(View.GONE);
            tvNoTasks.setVisibility(View.VISIBLE);
            return;
        }
        tvNoTasks.setVisibility(View.GONE);
        rvTasks.setVisibility(View.VISIBLE);
        if (tasksAdapter == null) {
            tasksAdapter = new TasksAsListAdapter(this, tasksList);
            rvTasks.setAdapter(tasksAdapter);
        } else {
            tasksAdapter.refreshAdapterDataSet(tasksList);
        }
    }

    public Filters getFilter() {
        // Reads the stored filters on each call; this screen keeps no copy.
        return Dependencies.getFilters(this);
    }

    /**
     * The tasks of the list whose job ids are linked to the given task, in link order.
     */
    public ArrayList<Task> getParentTaskList(Task task) {
        // Follows the order of the task's links and adds every list task whose job id matches,
        // ignoring case. Example: links A, B over a list holding B then A return A, B. An id that
        // appears twice in the list is added twice.
        ArrayList<Task> returnList = new ArrayList<>();
        try {
            if (task.getConnectedTask() != null) {
                for (String jobId : task.getConnectedTask()) {
                    for (Task listTask : tasksList) {
                        if (jobId.equalsIgnoreCase(listTask.getJob_id())) {
                            returnList.add(listTask);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception ends the search, and the tasks found up to that point are returned.
            e.printStackTrace();
        }
        return returnList;
    }

    /**
     * Shows the number of stored notifications; called from the push service's thread as well.
     */
    public void manageNotificationBadge() {
        // The work is posted to the UI thread so callers on other threads can update the badge;
        // the database is read on that thread too.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int count;
                // try-with-resources closes the NotificationOperations after counting, even when
                // the read throws.
                try (NotificationOperations operations = new NotificationOperations(HomeActivity.this)) {
                    count = operations.getAllNotifications().size();
                }
                tvNotificationBadge.setText(String.valueOf(count));
                // A count of zero hides the badge.
                tvNotificationBadge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // A 507 result reloads today's tasks whatever its result code or data.
            case 507:
                getTasks();
                break;
            case REQUEST_PROFILE:
                // Profile hands back the fleet as it was last saved.
                if (resultCode == RESULT_OK && data != null && data.getParcelableExtra(FleetInfo.class.getName()) != null) {
                    fleetInfo = data.getParcelableExtra(FleetInfo.class.getName());
                }
                break;
            default:
                break;
        }
    }
}
