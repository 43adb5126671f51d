/*
 * Renders each row of a sub-task table as a card and lets the user change that row's status.
 * Non-status cells are drawn by TableField, and the "status" cell decides which controls show:
 * Complete/Cancel buttons, or a badge with an undo area. Tapping a control writes "1", "2" or "0"
 * into the row's status cell, redraws, and passes the change to performSaveAction.
 * performSaveAction either saves locally through updateDatabase and RealmOperations, or sends the
 * change to the server; a server failure either falls back to local storage or restores the
 * earlier value. hitCount counts saves started and is exposed through getStatus.
 */
package com.obvalin.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.obvalin.R;
import com.obvalin.activities.SubTaskActivity;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Constants;
import com.obvalin.appdata.Dependencies;
import com.obvalin.appdata.Restring;
import com.obvalin.customview.TableField;
import com.obvalin.database.RealmOperations;
import com.obvalin.location.LocationUtils;
import com.obvalin.model.CustomField;
import com.obvalin.model.subtask.Body;
import com.obvalin.model.subtask.Head;
import com.obvalin.model.subtask.TableData;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.utility.Log;

import java.util.ArrayList;
import java.util.List;

public class SubTaskAdapter extends RecyclerView.Adapter<SubTaskAdapter.ViewHolder> {

    private final String TAG = SubTaskAdapter.class.getSimpleName();
    /**
     * Column headers; head.get(i) describes cell i of every row, so a row must not have more cells
     * than head has entries.
     */
    private final List<Head> head;
    /**
     * One inner list per card; onClick and the failure rollback change its cells in place.
     */
    private List<List<Body>> bodyList;
    /**
     * Hosting activity, which supplies the current task, its table custom field and the parsed
     * TableData.
     */
    private SubTaskActivity _context;
    /**
     * Set to UPDATING when a save starts and to SUCCESSFUL or FAILED as it resolves.
     */
    private Constants.ActionEvent _event;
    /**
     * Taken from the parent in onCreateViewHolder and used for the button labels in
     * onBindViewHolder.
     */
    private Context context;
    /**
     * Raised once per performSaveAction call and lowered when a save path finishes; getStatus
     * reports whether it is above zero.
     */
    private int hitCount;

    public SubTaskAdapter(Activity context, List<List<Body>> data, List<Head> head) {
        this.bodyList = data;
        this.head = head;
        // Throws ClassCastException if the adapter is built with any other Activity.
        _context = (SubTaskActivity) context;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        // With a null root, the item root's layout_ attributes are dropped and RecyclerView gives
        // it default layout params.
        final View view = LayoutInflater.from(context).inflate(R.layout.layout_subtask_item, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final List<Body> singleList = bodyList.get(position);
        // Holders are recycled, so cells added for an earlier row must be cleared before this
        // row's cells are added.
        holder.llTableFields.removeAllViews();
        holder.btnComplete.setText(Restring.getString(context, R.string.complete));
        holder.btnCancel.setText(Restring.getString(context, R.string.cancel));
        for (int i = 0; i < singleList.size(); i++) {
            if (!head.get(i).getType().equalsIgnoreCase("status")) {
                TableField tableField = new TableField(_context);
                final View view = tableField.render(singleList.get(i), head.get(i));
                holder.llTableFields.addView(view);
            } else if (_context.getCurrentTask().isEditable() && !_context.getCurrentTaskCustomField().isReadOnly()) {
                switch (singleList.get(i).getVal("")) {
                    case "1":
                        holder.linearTaskCompleted.setVisibility(View.VISIBLE);
                        holder.llCompleteCancel.setVisibility(View.GONE);
                        holder.btnAction.setBackgroundResource(R.drawable.table_action_completed_button_background);
                        holder.btnAction.setText(Restring.getString(_context, R.string.completed));
                        break;
                    case "2":
                        holder.linearTaskCompleted.setVisibility(View.VISIBLE);
                        holder.llCompleteCancel.setVisibility(View.GONE);
                        holder.btnAction.setBackgroundResource(R.drawable.table_action_button_background);
                        holder.btnAction.setText(Restring.getString(_context, R.string.canceled_text));
                        break;
                    case "0":
                    default:
                        holder.llCompleteCancel.setVisibility(View.VISIBLE);
                        holder.linearTaskCompleted.setVisibility(View.GONE);
                        break;
                }
            } else {
                holder.llCompleteCancel.setVisibility(View.GONE);
                holder.linearTaskCompleted.setVisibility(View.GONE);
                if (_context.getCurrentTask().isCompleted()) {
                    holder.rlUndo.setVisibility(View.GONE);
                    holder.linearTaskCompleted.setVisibility(View.VISIBLE);
                    switch (singleList.get(i).getVal("")) {
                        case "1":
                            holder.btnAction.setBackgroundResource(R.drawable.table_action_completed_button_background);
                            holder.btnAction.setText(Restring.getString(_context, R.string.completed));
                            break;
                        case "2":
                            holder.btnAction.setBackgroundResource(R.drawable.table_action_button_background);
                            holder.btnAction.setText(Restring.getString(_context, R.string.canceled_text));
                            break;
                        case "0":
                        default:
                            holder.linearTaskCompleted.setVisibility(View.GONE);
                            break;
                    }
                }
            }
            // Runs for every cell after the branches above, so one editable cell anywhere in the
            // row hides both the buttons and the badge, whatever the status says.
            if (singleList.get(i).isEditable()) {
                holder.llCompleteCancel.setVisibility(View.GONE);
                holder.linearTaskCompleted.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public int getItemCount() {
        return bodyList.size();
    }


    /**
     * Holds one card's views; the Complete, Cancel and undo views all send their clicks to
     * onClick.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final Button btnComplete;
        private final Button btnCancel;
        private final Button btnAction;
        private final RelativeLayout rlUndo;
        private LinearLayout llTableFields;
        private LinearLayout linearTaskCompleted;
        private LinearLayout llCompleteCancel;

        ViewHolder(View v) {
            super(v);
            llTableFields = v.findViewById(R.id.llTablesItems);
            linearTaskCompleted = v.findViewById(R.id.linearTaskCompleted);
            llCompleteCancel = v.findViewById(R.id.llCompleteCancel);
            btnComplete = v.findViewById(R.id.btnComplete);
            btnCancel = v.findViewById(R.id.btnCancel);
            btnAction = v.findViewById(R.id.btnAction);
            rlUndo = v.findViewById(R.id.rlRevert);
            btnComplete.setOnClickListener(this);
            btnCancel.setOnClickListener(this);
            rlUndo.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Log.d(TAG, "onClick " + this.getAdapterPosition() + " ");
            int adapterPosition = this.getAdapterPosition();
            // A tap between notifyDataSetChanged and the next layout has no position.
            if (adapterPosition == RecyclerView.NO_POSITION) return;
            List<Body> b = bodyList.get(adapterPosition);
            // The old status is read before it changes so that a failed server call can put it
            // back.
            String previousStatus = b.get(getStatusPosition(bodyList.get(adapterPosition))).getVal("");
            Bundle bundle = new Bundle();
            // For example, tapping Complete on row 3 with the status column at index 2 sets
            // bodyList[3][2] to "1", then calls performSaveAction(2, 3, "1", previousStatus).
            // Cancel does the same with "2", and undo with "0".
            switch (v.getId()) {
                case R.id.btnComplete:
                    // Any exception from the lookup or the save is printed and swallowed, so the
                    // analytics event and the redraw below still run.
                    try {
                        bundle.putString("action", "COMPLETED");
                        bodyList.get(adapterPosition).get(getStatusPosition(bodyList.get(adapterPosition))).setVal("1");
                        performSaveAction(getStatusPosition(bodyList.get(adapterPosition)), adapterPosition, "1", previousStatus);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.btnCancel:
                    try {
                        bundle.putString("action", "CANCELLED");
                        bodyList.get(adapterPosition).get(getStatusPosition(bodyList.get(adapterPosition))).setVal("2");
                        performSaveAction(getStatusPosition(bodyList.get(adapterPosition)), adapterPosition, "2", previousStatus);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.rlRevert:
                    try {
                        bundle.putString("action", "INITIAL");
                        bodyList.get(adapterPosition).get(getStatusPosition(bodyList.get(adapterPosition))).setVal("0");
                        performSaveAction(getStatusPosition(bodyList.get(adapterPosition)), adapterPosition, "0", previousStatus);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
            // The bundle's "action" is COMPLETED, CANCELLED or INITIAL, matching the view that was
            // tapped.
            AppManager.getInstance().logFirebaseEvent("custom_field_table_status", bundle);
            // Redraws every card so the new status value switches the visible controls at once.
            notifyDataSetChanged();
        }
    }

    /**
     * col and row are zero-based indexes into bodyList, and the same values are sent as the row
     * and col parameters.
     */
    private void performSaveAction(final int col, final int row, final String data, final String previousData) {
        hitCount++;
        _event = Constants.ActionEvent.UPDATING;
        // When caching is required the change is saved only locally; otherwise it goes to the
        // server.
        if (AppManager.getInstance().isCachingRequired(_context)) {
            updateDatabase(data, row, col);
            RealmOperations.updateSubTask(_context, _context.getCurrentTaskCustomField().getLabel(), _context.getCurrentTask().getJob_id(), data, row + "", col + "");
        } else {
            CommonParams commonParams = new CommonParams.Builder()
                    .add("access_token", Dependencies.getAccessToken(_context))
                    .add("custom_field_label", _context.getCurrentTaskCustomField().getLabel())
                    .add("data", data)
                    .add("job_id", _context.getCurrentTask().getJob_id())
                    .add("row", row)
                    .add("col", col)
                    .add("lat", LocationUtils.getLATITUDE(_context))
                    .add("lng", LocationUtils.getLONGITUDE(_context))
                    .build();
            // The callback runs later, so row and col are captured as finals and are only used
            // once the response arrives.
            RestClient.getApiInterface(_context).updateTableFields(Dependencies.getStringLocale(_context), commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(_context, false, true) {
                @Override
                public void success(CommonResponse commonResponse) {
                    _event = Constants.ActionEvent.SUCCESSFUL;
                    try {
                        TableData tableData = _context.getSubTasks();
                        // On success the activity's TableData gets the same value and is
                        // serialized back into fleet_data, keeping the stored JSON in step with
                        // what was sent.
                        tableData.getBody().get(row).get(col).setVal(data);
                        _context.getCurrentTaskCustomField().setFleet_data(new Gson().toJson(tableData));
                        Log.e(TAG, "performSaveAction: " + tableData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    hitCount--;
                }

                @Override
                public void failure(APIError error) {
                    // The status code decides whether the change is kept locally or dropped.
                    if (AppManager.getInstance().isCachingRequired(_context, error.getStatusCode())) {
                        updateDatabase(data, row, col);
                        RealmOperations.updateSubTask(_context, _context.getCurrentTaskCustomField().getLabel(), _context.getCurrentTask().getJob_id(), data, row + "", col + "");
                    } else {
                        // Roll the row back to its previous status
                        _event = Constants.ActionEvent.FAILED;
                        // Restores the status captured in onClick, and the redraw then shows the
                        // earlier controls again.
                        bodyList.get(row).get(col).setVal(previousData);
                        notifyDataSetChanged();
                    }
                    hitCount--;
                }
            });
        }
    }

    /**
     * Writes the value into the activity's TableData and stores it as JSON in the current custom
     * field. It then puts that field back into the task's field list and saves the whole task
     * through Realm.
     */
    private void updateDatabase(final String data, final int row, final int col) {
        _event = Constants.ActionEvent.SUCCESSFUL;
        CustomField customField = _context.getCurrentTaskCustomField();
        try {
            TableData tableData = _context.getSubTasks();
            // If the indexes are out of range, the exception is printed and the JSON is left
            // unchanged, but the task is still saved below.
            tableData.getBody().get(row).get(col).setVal(data);
            customField.setFleet_data(new Gson().toJson(tableData));
            Log.e(TAG, "performSaveAction: " + tableData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        hitCount--;

        ArrayList<CustomField> customFields = _context.getCurrentTask().getFields().getCustom_field();
        // Matches by label and replaces only the first field with that label.
        for (int i = 0; i < customFields.size(); i++) {
            if (customFields.get(i).getLabel().equals(customField.getLabel())) {
                customFields.set(i, customField);
                Log.e(TAG, "CustomField Changed");
                break;
            }
        }
        RealmOperations.updateRealmDatabase(_context, _context.getCurrentTask());
    }

    /**
     * True while at least one counted save has not yet lowered hitCount.
     */
    public boolean getStatus() {
        return hitCount > 0;
    }

    // Index of the "status" column, or 0 when there is none
    private int getStatusPosition(List<Body> singleList) {
        // Only the head types are checked, not the cell contents. The loop stops at the row's
        // length, so a status column past the end of a short row falls back to 0.
        int position = 0;
        for (int i = 0; i < singleList.size(); i++) {
            if (head.get(i).getType().equalsIgnoreCase("status")) {
                position = i;
                break;
            }
        }
        return position;
    }
}
