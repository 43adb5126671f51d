package com.obvalin.database;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvalin.model.Task;
import com.obvalin.utility.Prefs;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Offline store of table-field changes and of the tasks they belong to. Realm cannot run off the
 * device, so both are kept as JSON in Prefs.
 */
public class RealmOperations {
    private static final String SUB_TASK_UPDATES = "offline_sub_task_updates";
    private static final String TASK_PREFIX = "offline_task_";

    /**
     * Appends one cell change to the list of changes not yet sent.
     */
    public static void updateSubTask(Context context, String customFieldLabel, String jobId, String data, String row, String col) {
        Prefs prefs = Prefs.with(context);
        ArrayList<HashMap<String, String>> updates = new Gson().fromJson(prefs.getString(SUB_TASK_UPDATES, "[]"),
                new TypeToken<ArrayList<HashMap<String, String>>>() {
                }.getType());
        HashMap<String, String> update = new HashMap<>();
        update.put("custom_field_label", customFieldLabel);
        update.put("job_id", jobId);
        update.put("data", data);
        update.put("row", row);
        update.put("col", col);
        updates.add(update);
        prefs.save(SUB_TASK_UPDATES, new Gson().toJson(updates));
    }

    /**
     * Keeps the task, keyed by its job id, as it stands after the change.
     */
    public static void updateRealmDatabase(Context context, Task task) {
        Prefs.with(context).save(TASK_PREFIX + task.getJob_id(), task.toString());
    }
}
