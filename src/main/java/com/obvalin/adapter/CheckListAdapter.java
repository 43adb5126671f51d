/*
 * Binds each checklist item of the activity's current custom field to a tick box and sends every
 * tick to the server as soon as it happens. A tick first changes the item in the shared list. It
 * then posts the field label, the job id and the whole list as JSON through updateCustomFields. A
 * failed call flips that item back and rebinds its row. hitCount counts the calls not yet
 * answered, and getStatus reports whether any remain.
 */
package com.obvalin.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.obvalin.R;
import com.obvalin.activities.CheckListActivity;
import com.obvalin.appdata.Dependencies;
import com.obvalin.model.CustomFieldCheckListItem;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.MultipartParams;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;

import java.util.ArrayList;

/**
 * One tick box per checklist item. Each tick is sent at once with the whole list; a refused
 * update takes the tick back. Items can be ticked only while the task is editable and the field
 * is not read-only, as in the table field.
 */
public class CheckListAdapter extends RecyclerView.Adapter<CheckListAdapter.ViewHolder> {
    private final CheckListActivity activity;
    private final ArrayList<CustomFieldCheckListItem> checkListItems;
    /**
     * Raised before each request and lowered in both success and failure, so it returns to 0 once
     * every call has been answered.
     */
    private int hitCount;

    public CheckListAdapter(CheckListActivity activity, ArrayList<CustomFieldCheckListItem> checkListItems) {
        this.activity = activity;
        this.checkListItems = checkListItems;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_check_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CustomFieldCheckListItem item = checkListItems.get(position);
        // The listener is removed before setChecked so that restoring a recycled row's state does
        // not fire onCheckedChanged and send an update.
        holder.cbCheckListItem.setOnCheckedChangeListener(null);
        holder.cbCheckListItem.setText(item.getValue());
        holder.cbCheckListItem.setChecked(item.isCheck());
        // Read from the activity on every bind, so a change in task editability or field read-only
        // state shows at the next rebind.
        holder.cbCheckListItem.setEnabled(activity.getCurrentTask().isEditable() && !activity.getCurrentTaskCustomField().isReadOnly());
        holder.cbCheckListItem.setOnCheckedChangeListener(holder);
    }

    @Override
    public int getItemCount() {
        return checkListItems.size();
    }

    /**
     * True while at least one update has not been answered.
     */
    public boolean getStatus() {
        return hitCount > 0;
    }

    private void updateCheckList(final CustomFieldCheckListItem item, final boolean isChecked) {
        // The item changes before the request is built, so the JSON below already carries the new
        // tick.
        item.setCheck(isChecked);
        hitCount++;
        MultipartParams params = new MultipartParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .add("label", activity.getCurrentTaskCustomField().getLabel())
                .add("job_id", activity.getCurrentTask().getJob_id())
                .add("data", new Gson().toJson(checkListItems))
                .build();
        RestClient.getApiInterface(activity).updateCustomFields(Dependencies.getStringLocale(activity), params.getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                hitCount--;
            }

            @Override
            public void failure(APIError error) {
                hitCount--;
                // Set back to the opposite of the tick that was sent; the rebind below clears the
                // listener before setChecked, so the revert sends nothing.
                item.setCheck(!isChecked);
                notifyItemChanged(checkListItems.indexOf(item));
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {
        private final CheckBox cbCheckListItem;

        ViewHolder(View itemView) {
            super(itemView);
            cbCheckListItem = itemView.findViewById(R.id.cbCheckListItem);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int position = getAdapterPosition();
            // NO_POSITION means the holder is not bound to an item at the moment, so the tick is
            // ignored.
            if (position != RecyclerView.NO_POSITION) {
                updateCheckList(checkListItems.get(position), isChecked);
            }
        }
    }
}
