package com.obvalin.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvalin.AppTestBase;
import com.obvalin.R;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Dependencies;
import com.obvalin.model.CustomField;
import com.obvalin.model.Task;
import com.obvalin.plugin.DownloadHelper;
import com.obvalin.listener.OnDownloadListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class H7ScratchTest extends AppTestBase {

    private void login(String email, String pw) throws Exception {
        String body = new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + "fleet_login")
                .post(new FormBody.Builder().add("email", email).add("password", pw).add("device_type", "4").add("device_token", "x").build()).build()).execute().body().string();
        JsonObject o = JsonParser.parseString(body).getAsJsonObject();
        String token = o.getAsJsonObject("data").getAsJsonArray("fleet_info").get(0).getAsJsonObject().get("access_token").getAsString();
        Dependencies.saveAccessToken(context, token);
        com.obvalin.model.LoginData ld = new Gson().fromJson(o.get("data"), com.obvalin.model.LoginData.class);
        Dependencies.saveLoginData(context, ld);
        Dependencies.saveFleetInfo(context, ld.getFleetInfo().get(0));
        AppManager.getInstance().setFleetInfo(ld.getFleetInfo().get(0));
    }

    private JsonObject taskJson(long id) {
        for (JsonElement e : server.state().getAsJsonArray("tasks")) {
            if (e.getAsJsonObject().get("job_id").getAsLong() == id) return e.getAsJsonObject();
        }
        throw new AssertionError("no task " + id);
    }

    private Task task(long id) {
        return new Gson().fromJson(taskJson(id), Task.class);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void taskDetails() throws Exception {
        login("driver1@example.com", "secret1");
        Task t = task(1003);
        ArrayList<Task> parents = new ArrayList<>();
        parents.add(t);
        parents.add(task(1002));
        Intent intent = new Intent(context, TaskDetailsActivity.class);
        intent.putExtra(Task.class.getName(), t);
        intent.putExtra("is_task_in_progress", false);
        intent.putExtra("is_filter_available", false);
        intent.putParcelableArrayListExtra("parent_tasks_list", parents);
        ActivityController<TaskDetailsActivity> c = Robolectric.buildActivity(TaskDetailsActivity.class, intent).setup();
        TaskDetailsActivity a = c.get();
        System.out.println("time/type: " + ((TextView) a.findViewById(R.id.tvTaskTypeAndTime)).getText());
        System.out.println("address: " + ((TextView) a.findViewById(R.id.tvTaskAddress)).getText() + " tn=" + a.findViewById(R.id.tvTaskAddress).getTransitionName());
        System.out.println("status: " + ((TextView) a.findViewById(R.id.tvTaskStatus)).getText());
        Button pos = a.findViewById(R.id.btnPositive), neg = a.findViewById(R.id.btnNegative);
        System.out.println("pos " + pos.getVisibility() + " " + pos.getText() + " neg " + neg.getVisibility() + " " + neg.getText());
        LinearLayout fields = a.findViewById(R.id.llCustomFields);
        for (int i = 0; i < fields.getChildCount(); i++) System.out.println("field: " + ((TextView) fields.getChildAt(i)).getText());
        System.out.println("related vis " + a.findViewById(R.id.tvRelatedTasks).getVisibility() + " invoice vis " + a.findViewById(R.id.tvInvoice).getVisibility());
        // open checklist
        fields.getChildAt(0).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        System.out.println("opened " + next.getComponent().getClassName());
        // checklist screen
        ActivityController<CheckListActivity> cc = Robolectric.buildActivity(CheckListActivity.class, next).setup();
        CheckListActivity cl = cc.get();
        RecyclerView rv = cl.findViewById(R.id.rvCheckList);
        rv.measure(0, 0); rv.layout(0, 0, 1000, 2000);
        CheckBox cb = rv.getChildAt(0).findViewById(R.id.cbCheckListItem);
        System.out.println("cb " + cb.getText() + " " + cb.isChecked() + " enabled " + cb.isEnabled());
        cb.performClick();
        waitFor(() -> {
            for (JsonElement f : taskJson(1003).getAsJsonObject("fields").getAsJsonArray("custom_field"))
                if (f.getAsJsonObject().get("label").getAsString().equals("safety_checklist") && f.getAsJsonObject().has("fleet_data") && f.getAsJsonObject().get("fleet_data").getAsString().contains("true")) return true;
            return false;
        }, "checklist on server");
        cl.onBackPressed();
        Intent res = shadowOf(cl).getResultIntent();
        System.out.println("checklist result " + shadowOf(cl).getResultCode() + " " + ((CustomField) res.getParcelableExtra(CustomField.class.getName())).getData());
        shadowOf(a).receiveResult(next, Activity.RESULT_OK, res);
        assertTrue(a.reloadTasksList);
        // table screen
        fields.getChildAt(1).performClick();
        next = shadowOf(a).getNextStartedActivity();
        System.out.println("opened " + next.getComponent().getClassName());
        ActivityController<SubTaskActivity> sc = Robolectric.buildActivity(SubTaskActivity.class, next).setup();
        SubTaskActivity st = sc.get();
        RecyclerView srv = st.findViewById(R.id.rvSubTasks);
        srv.measure(0, 0); srv.layout(0, 0, 1000, 2000);
        View row = srv.getChildAt(0);
        LinearLayout items = row.findViewById(R.id.llTablesItems);
        for (int i = 0; i < items.getChildCount(); i++) System.out.println("cell: " + ((TextView) items.getChildAt(i)).getText().toString().replace("\n", " | "));
        System.out.println("cc vis " + row.findViewById(R.id.llCompleteCancel).getVisibility());
        row.findViewById(R.id.btnComplete).performClick();
        waitFor(() -> taskJson(1003).toString().contains("\\\"val\\\":\\\"1\\\""), "table on server");
        st.onBackPressed();
        System.out.println("table result " + ((CustomField) shadowOf(st).getResultIntent().getParcelableExtra(CustomField.class.getName())).getFleet_data());
        // status
        pos.performClick();
        waitFor(() -> taskJson(1003).get("job_status").getAsInt() != 4, "status");
        idle();
        System.out.println("server status " + taskJson(1003).get("job_status") + " now " + ((TextView) a.findViewById(R.id.tvTaskStatus)).getText() + " pos vis " + pos.getVisibility());
        // related
        a.findViewById(R.id.tvRelatedTasks).performClick();
        a.onBackPressed();
        System.out.println("result " + shadowOf(a).getResultCode() + " reload=" + shadowOf(a).getResultIntent().getBooleanExtra("reloadTasksList", false) + " finishing=" + a.isFinishing());
    }

    @Test
    public void related() throws Exception {
        login("driver1@example.com", "secret1");
        ArrayList<Task> parents = new ArrayList<>();
        parents.add(task(1001));
        parents.add(task(1002));
        Intent intent = new Intent(context, RelatedTaskActivity.class).putParcelableArrayListExtra("parent_tasks_list", parents);
        RelatedTaskActivity a = Robolectric.buildActivity(RelatedTaskActivity.class, intent).setup().get();
        RecyclerView rv = a.findViewById(R.id.rvRelatedTasks);
        rv.measure(0, 0); rv.layout(0, 0, 1000, 2000);
        System.out.println("related rows " + rv.getChildCount());
        Thread.sleep(1200);
        rv.getChildAt(1).findViewById(R.id.rlTask).performClick();
        System.out.println("details vis " + a.findViewById(R.id.llTaskDetails).getVisibility() + " " + ((TextView) a.findViewById(R.id.tvTaskTypeAndTime)).getText());
    }

    @Test
    public void taxi() throws Exception {
        login("taxi1@example.com", "secret7");
        AppManager.getInstance().setFleetStatus(context, true);
        AppManager.getInstance().setInvoicingModule(context, true);
        Intent intent = new Intent(context, TaxiActivity.class).putExtra(Task.class.getName(), task(1070));
        TaxiActivity a = Robolectric.buildActivity(TaxiActivity.class, intent).setup().get();
        Button pos = a.findViewById(R.id.btnPositive);
        System.out.println("taxi status " + ((TextView) a.findViewById(R.id.tvTaskStatus)).getText() + " pos " + pos.getText());
        pos.performClick();
        waitFor(() -> taskJson(1070).get("job_status").getAsInt() != 4, "taxi status");
        idle();
        Intent next = shadowOf(a).getNextStartedActivity();
        System.out.println("taxi next " + (next == null ? null : next.getComponent().getClassName()) + " finishing " + a.isFinishing());
    }

    @Test
    public void download() throws Exception {
        Activity a = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        File out = new File(tmp.getRoot(), "d/x.bin");
        AtomicReference<String> r = new AtomicReference<>("");
        new DownloadHelper(a, server.baseUrl() + "get_contact_us_info", out.getPath(), new OnDownloadListener() {
            public void onDownloadStartListener() { r.set(r.get() + "start;"); }
            public void onDownloadComplete(File f) { r.set(r.get() + "done:" + f.length()); }
            public void onDownloadFailed() { r.set(r.get() + "failed"); }
        });
        waitFor(() -> r.get().contains("done") || r.get().contains("failed"), "download");
        System.out.println("download " + r.get());
        r.set("");
        new DownloadHelper(a, server.baseUrl() + "nothing_here", out.getPath(), new OnDownloadListener() {
            public void onDownloadStartListener() { r.set(r.get() + "start;"); }
            public void onDownloadComplete(File f) { r.set(r.get() + "done:" + f.length()); }
            public void onDownloadFailed() { r.set(r.get() + "failed"); }
        });
        waitFor(() -> r.get().contains("done") || r.get().contains("failed"), "download2");
        System.out.println("download2 " + r.get());
    }

    @Test
    public void myOrders() throws Exception {
        login("driver1@example.com", "secret1");
        MyOrdersActivity a = Robolectric.buildActivity(MyOrdersActivity.class).setup().get();
        waitFor(() -> {
            View v = a.findViewById(R.id.rvOrders);
            return v != null && ((RecyclerView) v).getAdapter() != null || (a.findViewById(R.id.lNoData) != null && a.findViewById(R.id.lNoData).getVisibility() == View.VISIBLE);
        }, "orders");
        RecyclerView rv = a.findViewById(R.id.rvOrders);
        System.out.println("orders adapter " + (rv.getAdapter() == null ? "none" : rv.getAdapter().getItemCount()));
    }
}
