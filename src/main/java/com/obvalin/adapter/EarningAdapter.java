/*
 * Binds each WeekTask of the earnings list into one row. A row shows an order id, the task type's
 * label, time and date, the total after the currency symbol, duration, distance and the status
 * text in the status's color. The adapter holds the activity's own list object, not a copy, so the
 * activity changes its contents and then notifies. The task's linking status decides how the dot,
 * the connecting lines and the divider are drawn, so consecutive linked tasks read as one chain.
 */
package com.obvalin.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obvalin.R;
import com.obvalin.activities.EarningsActivity;
import com.obvalin.appdata.Constants;
import com.obvalin.appdata.Restring;
import com.obvalin.model.earnings.WeekTask;
import com.obvalin.utility.Utils;

import java.util.ArrayList;

/**
 * Lists the tasks of the earnings week (or of the selected day). It keeps the activity's list
 * object, which the activity fills and clears before notifying.
 */
public class EarningAdapter extends RecyclerView.Adapter<EarningAdapter.ViewHolder> {
    /**
     * Used as the Context for strings and colors in every bind.
     */
    private final EarningsActivity activity;
    /**
     * Same object as the activity's list; replacing the activity's reference instead of refilling
     * it would leave this adapter showing the old items.
     */
    private final ArrayList<WeekTask> weekTaskList;

    public EarningAdapter(EarningsActivity activity, ArrayList<WeekTask> weekTaskList) {
        this.activity = activity;
        this.weekTaskList = weekTaskList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_earning, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        WeekTask weekTask = weekTaskList.get(position);

        // The unique order id is shown when the server sends one, else the plain order id.
        String orderId = Utils.assign(weekTask.getUnique_order_id()).isEmpty() ? weekTask.getOrder_id() : weekTask.getUnique_order_id();
        holder.tvOrderId.setText(Restring.getString(activity, R.string.order_id) + ": " + Utils.assign(orderId));
        // job_type is the task type code, read as Task.getTaskType reads it.
        holder.tvJobType.setText(Restring.getString(activity, Constants.TaskType.getTaskByValue(Utils.toInt(weekTask.getJob_type())).resourceId));
        // Time comes before date, joined by a comma and a space.
        holder.tvTimeAndDate.setText(Utils.assign(weekTask.getTime()) + ", " + Utils.assign(weekTask.getDate()));
        // The currency symbol is prepended to the total as it arrives, with no formatting of the
        // number.
        holder.tvTotal.setText(Restring.getString(activity, R.string.currency_symbol) + Utils.assign(weekTask.getTotal()));
        holder.tvDuration.setText(Restring.getString(activity, R.string.account_duration) + ": " + Utils.assign(weekTask.getDuration()));
        holder.tvDistance.setText(Restring.getString(activity, R.string.account_distance) + ": " + Utils.assign(weekTask.getDistance()));
        holder.tvStatus.setText(Restring.getString(activity, weekTask.getTaskStatusDescription()));
        // The status resolves to both a description and a color resource, so text and color always
        // match one status.
        holder.tvStatus.setTextColor(ContextCompat.getColor(activity, weekTask.getTaskStatus().colorResourceId));

        // Linked tasks are drawn as one chain, as TasksAsListAdapter draws them.
        holder.vSeparator.setBackgroundResource(R.drawable.vertical_dotted_line);
        // Every branch sets all four chain views because rows are recycled; a value left by
        // another row's case would otherwise remain visible.
        switch (Constants.TASK_LINKING_STATUS.getLinkingSatusByValue(weekTask.getLinkedStatus())) {
            // A task with no link: no lines, a filled dot and a divider below it.
            case ONLY_TASK:
                holder.vSeparator.setVisibility(View.GONE);
                holder.vSeparatorAboveDot.setVisibility(View.GONE);
                holder.imgDot.setBackgroundResource(R.drawable.black_color_oval);
                holder.vDivider.setVisibility(View.VISIBLE);
                break;

            // Start of a chain: a filled dot, a line running down to the next row and no divider,
            // so the rows join.
            case FIRST_TASK:
                holder.vSeparator.setVisibility(View.VISIBLE);
                holder.vSeparatorAboveDot.setVisibility(View.GONE);
                holder.imgDot.setBackgroundResource(R.drawable.black_color_oval);
                holder.vDivider.setVisibility(View.GONE);
                break;

            // End of a chain: a hollow dot reached by the line from above, and the divider closes
            // the group.
            case LAST_TASK:
                holder.vSeparator.setVisibility(View.GONE);
                holder.vSeparatorAboveDot.setVisibility(View.VISIBLE);
                holder.imgDot.setBackgroundResource(R.drawable.white_oval_stroke);
                holder.vDivider.setVisibility(View.VISIBLE);
                break;

            // Any other linking value is drawn as the middle of a chain: lines above and below a
            // hollow dot and no divider.
            default:
                holder.vSeparator.setVisibility(View.VISIBLE);
                holder.vSeparatorAboveDot.setVisibility(View.VISIBLE);
                holder.imgDot.setBackgroundResource(R.drawable.white_oval_stroke);
                holder.vDivider.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return weekTaskList.size();
    }

    /**
     * Looks up the row's views once at creation so that each bind only sets values.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvOrderId, tvJobType, tvTimeAndDate, tvTotal, tvDuration, tvDistance, tvStatus;
        private final View vSeparatorAboveDot, vSeparator, vDivider;
        private final ImageView imgDot;

        ViewHolder(View itemView) {
            super(itemView);
            tvOrderId = itemView.findViewById(R.id.tvOrderId);
            tvJobType = itemView.findViewById(R.id.tvJobType);
            tvTimeAndDate = itemView.findViewById(R.id.tvTimeAndDate);
            tvTotal = itemView.findViewById(R.id.tvTotal);
            tvDuration = itemView.findViewById(R.id.tvDuration);
            tvDistance = itemView.findViewById(R.id.tvDistance);
            tvStatus = itemView.findViewById(R.id.tvStatus);
            vSeparatorAboveDot = itemView.findViewById(R.id.vSeparatorAboveDot);
            vSeparator = itemView.findViewById(R.id.vSeparator);
            vDivider = itemView.findViewById(R.id.vDivider);
            imgDot = itemView.findViewById(R.id.imgDot);
        }
    }
}
