/*
 * Shows the stored notifications newest first in a list that reloads on a swipe, after a confirmed
 * "clear all", and whenever the app manager reports a task status change while this screen is its
 * registered listener. Each reload reads the whole table through a NotificationOperations instance
 * created on first use, builds a reversed copy and a fresh adapter, then sets the empty-state
 * message and the clear label from that copy. Leaving by back or by the close row deletes all
 * stored notifications if the list is non-empty and returns RESULT_OK.
 */
package com.obvalin;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.batch.android.Batch;
import com.obvalin.adapter.NotificationsAdapter;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Restring;
import com.obvalin.database.NotificationOperations;
import com.obvalin.dialog.OptionsDialog;
import com.obvalin.dialog.TaskNotificationDialog;
import com.obvalin.model.AppNotification;
import com.obvalin.structure.BaseActivity;

import java.util.ArrayList;

public class NotificationsActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, TaskNotificationDialog.Listener {

    private final String APP_NOTIFICATIONS_LIST = "app_notifications_list";
    /**
     * Kept as fields so onClick can compare a clicked view's id against the clear label and the
     * close row.
     */
    private final int iClearNotifications = R.id.tvClearNotifications, iClose = R.id.llCloseMenu;
    private SwipeRefreshLayout srlRefreshNotification;
    private RecyclerView rvNotificationsList;
    private TextView tvMessage, tvClearNotifications;
    private AppManager appManager;
    private NotificationOperations operations;
    /**
     * The adapter is handed this exact instance; setMessage and performBackAction read it. It is
     * null only briefly inside refreshNotificationsData, before getAdapter replaces it.
     */
    private ArrayList<AppNotification> appNotificationsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        Batch.User.trackEvent("visited_screen", "notifications");

        if (savedInstanceState != null) {
            // The restored list is replaced when initData calls getAdapter, which rebuilds it from
            // the database.
            appNotificationsList = savedInstanceState.getParcelableArrayList(APP_NOTIFICATIONS_LIST);
        }
        initData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList(APP_NOTIFICATIONS_LIST, appNotificationsList);
        super.onSaveInstanceState(outState);
    }

    private void initData() {
        appManager = getAppManager();

        srlRefreshNotification = findViewById(R.id.srlRefreshNotification);
        tvClearNotifications = findViewById(iClearNotifications);
        tvClearNotifications.setOnClickListener(this);
        tvMessage = findViewById(R.id.tvMessage);
        rvNotificationsList = findViewById(R.id.rvNotificationsList);
        rvNotificationsList.setLayoutManager(new LinearLayoutManager(this));
        rvNotificationsList.setAdapter(getAdapter());
        srlRefreshNotification.setOnRefreshListener(this);

        LinearLayout llCloseMenu = findViewById(iClose);
        llCloseMenu.setOnClickListener(this);

        // Must run after the adapter is set, because getAdapter is what assigns
        // appNotificationsList and setMessage reads it.
        setMessage();

        setStrings();
    }

    private void setStrings() {
        tvClearNotifications.setText(Restring.getString(this, R.string.clear_all_text));
        ((TextView) findViewById(R.id.tvNotificationText)).setText(Restring.getString(this, R.string.notifications_text));
    }

    /**
     * Rows returned as [A, B, C] end up as [C, B, A], so the last row returned is shown on top. An
     * empty table gives an empty list, which makes setMessage show the no-notifications text.
     */
    private RecyclerView.Adapter getAdapter() {
        ArrayList<AppNotification> allNotifications = getNotificationsDatabase().getAllNotifications();
        appNotificationsList = new ArrayList<>();
        // newest notifications first
        for (int i = allNotifications.size() - 1; i >= 0; i--) {
            appNotificationsList.add(allNotifications.get(i));
        }
        return new NotificationsAdapter(this, appNotificationsList);
    }

    private NotificationOperations getNotificationsDatabase() {
        // Created once and reused by every reload and delete.
        if (operations == null) {
            operations = new NotificationOperations(this);
        }
        return operations;
    }

    private void askUserToClearAllNotifications() {
        new OptionsDialog.Builder(this)
                .message(R.string.clear_all_notifications_text)
                .positiveButton(R.string.clear_text)
                .negativeButton(R.string.cancel_text)
                .listener(new OptionsDialog.Listener() {
                    @Override
                    public void performPositiveAction(int requestCode, Bundle arguments) {
                        getNotificationsDatabase().deleteAllNotifications();
                        // Reloads the now empty table so the list, message and clear label all
                        // update.
                        onRefresh();
                    }

                    @Override
                    public void performNegativeAction(int requestCode, Bundle arguments) {
                    }
                }).build().show();
    }

    private void setMessage() {
        // The message and the clear label are opposites: with no notifications the message shows
        // and the label is blank, and otherwise the message is blank and the label reads clear
        // all.
        tvMessage.setText(Restring.getString(this, appNotificationsList.isEmpty() ? R.string.no_notifications_for_now : R.string.empty));
        tvClearNotifications.setText(Restring.getString(this, !appNotificationsList.isEmpty() ? R.string.clear_all_text : R.string.empty));
    }

    @Override
    public void onRefresh() {
        refreshNotificationsData();
    }

    private void refreshNotificationsData() {
        // Dropped before getAdapter assigns a freshly built list from the database.
        appNotificationsList = null;
        rvNotificationsList.setAdapter(getAdapter());
        // Ends the swipe indicator once the new adapter is in place.
        srlRefreshNotification.setRefreshing(false);
        setMessage();
    }

    @Override
    public void onBackPressed() {
        performBackAction();
    }

    private void performBackAction() {
        // Deletes only when something was shown, and returns RESULT_OK either way.
        if (appNotificationsList != null && !appNotificationsList.isEmpty()) {
            getNotificationsDatabase().deleteAllNotifications();
        }
        setResult(Activity.RESULT_OK);
        finish();
        // The previous screen stays still while this one slides out downward.
        overridePendingTransition(R.anim.stay, R.anim.slide_out_down);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers on every resume so status changes reload this list while it is in front.
        appManager.registerTaskNotificationListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A closed screen stops listening, so a later status change no longer reloads it.
        if (isFinishing()) {
            appManager.registerTaskNotificationListener(null);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == iClose) {
            performBackAction();
        } else if (viewId == iClearNotifications) {
            askUserToClearAllNotifications();
        }
    }

    @Override
    public void onTaskStatusChanged(int type, Bundle bundle) {
        // The type and bundle are ignored: any status change reloads the whole list from the
        // database.
        refreshNotificationsData();
    }
}
