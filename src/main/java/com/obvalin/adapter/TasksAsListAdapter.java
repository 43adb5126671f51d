/*
 * Binds a list of tasks into RecyclerView rows that show the time and type, a colored status, the
 * customer and address, and a timeline made of a dot and dotted separators. The host sets the
 * timeline style. A RelatedTaskActivity gets a plain first-to-last line. A MyOrdersFragment or
 * HomeActivity follows each task's linking status, and HomeActivity rows are drawn standalone when
 * a non-default sort is set. Flagged delivery rows are disabled under an overlay while a parent
 * pickup in the same list is not completed. A tap opens TaskDetailsActivity with a shared-element
 * animation, TaxiActivity, or the related-task details, depending on the host and the task.
 */
package com.obvalin.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obvalin.HomeActivity;
import com.obvalin.R;
import com.obvalin.activities.RelatedTaskActivity;
import com.obvalin.activities.TaskDetailsActivity;
import com.obvalin.activities.TaxiActivity;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Constants;
import com.obvalin.appdata.Restring;
import com.obvalin.fragment.MyOrdersFragment;
import com.obvalin.model.Filters;
import com.obvalin.model.Task;
import com.obvalin.utility.Log;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

import java.util.ArrayList;
import java.util.Locale;

public class TasksAsListAdapter extends RecyclerView.Adapter<TasksAsListAdapter.ViewHolder> {
    private static final String TAG = TasksAsListAdapter.class.getName();
    /**
     * The adapter's own copy: both constructors and refreshAdapterDataSet clear it and copy the
     * given items in, so later edits to the caller's list show only after a refresh.
     */
    private ArrayList<Task> tasksList = new ArrayList<>();
    private Activity activity;
    /**
     * Taken from the parent in onCreateViewHolder and used as the Intent source in the row click
     * handler; it is null until the first holder is created.
     */
    private Context context;

    /**
     * Null when the two-argument constructor is used, so every instanceof MyOrdersFragment check
     * below is then false.
     */
    private Fragment fragment;

    public TasksAsListAdapter(Activity activity, ArrayList<Task> tasksList) {
        this.activity = activity;
        this.tasksList.clear();
        this.tasksList.addAll(tasksList);
    }

    public TasksAsListAdapter(Fragment fragment, Activity activity, ArrayList<Task> tasksList) {
        this.fragment = fragment;
        this.activity = activity;
        this.tasksList.clear();
        this.tasksList.addAll(tasksList);
    }


    /**
     * Replaces all rows and redraws them; passing back the list from getTasksList empties the
     * adapter, because the clear runs before the copy.
     */
    public void refreshAdapterDataSet(ArrayList<Task> tasksList) {
        this.tasksList.clear();
        this.tasksList.addAll(tasksList);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        // Inflates with the activity's inflater; attachToRoot is false because RecyclerView
        // attaches the row itself.
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.
                LAYOUT_INFLATER_SERVICE);
        View taskView = layoutInflater.inflate(R.layout.layout_task_item, parent, false);
        return new ViewHolder(taskView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Task task = tasksList.get(position);
        Constants.TaskType taskType = task.getTaskType();

        // Only pickup and delivery rows add their type after the time, and a delivery with
        // getIsReturnTask() equal to 1 shows the return label instead of the type text.
        if (taskType == Constants.TaskType.DELIVERY || taskType == Constants.TaskType.PICK_UP) {
            if (taskType == Constants.TaskType.DELIVERY && task.getIsReturnTask() == 1) {
                holder.tvTaskTimeAndType.setText(task.getTimeOfTask(activity) +
                        " - "
                        + activity.getString(R.string.return_text));
            } else {
                holder.tvTaskTimeAndType.setText(task.getTimeOfTask(activity) + " - "
                        + task.getTaskTypeText(activity));
            }

        } else {
            holder.tvTaskTimeAndType.setText(task.getTimeOfTask(activity));
        }

        // Two spaces separate the time and type from the status, which is appended as a span
        // colored with the status's own color resource.
        holder.tvTaskTimeAndType.append("  ");
        holder.tvTaskTimeAndType.append(getColoredString(Restring.getString(activity,
                task.getTaskStatusDescription()),
                ContextCompat.getColor(activity, task.getTaskStatus().colorResourceId)));

        Log.i("tvTaskTimeAndType", "==" + task.getTimeOfTask(activity));

        // With an empty customer name only the address is shown; newline characters are removed so
        // the address reads as one line.
        if (task.getCustomerName().isEmpty()) {
            holder.tvTaskAddress.setText(task.getJobAddress().replaceAll("\\n", ""));
        } else {
            holder.tvTaskAddress.setText(task.getCustomerName() + ", " + task.getJobAddress().replaceAll("\\n", ""));
        }

        holder.vVerticalSeparator.setBackgroundResource(R.drawable.vertical_dotted_line);

        // Related-task timeline: the last row hides the separator below its dot, only the first
        // row gets a filled dot, and the arrow is hidden in this host.
        if (activity instanceof RelatedTaskActivity) {
            holder.vVerticalSeparator.setVisibility((position == tasksList.size() - 1) ?
                    View.GONE : View.VISIBLE);
            holder.imgDot.setBackgroundResource(position == 0 ? R.drawable
                    .black_color_oval : R.drawable.white_oval_stroke);
            holder.imgRightArrow.setVisibility(View.GONE);

        } else if (fragment instanceof MyOrdersFragment) {
            // ONLY_TASK stands alone with a divider, FIRST_TASK has a line below only, and
            // LAST_TASK has a line above only plus a divider. Any other status falls to the
            // default, which draws lines above and below with a hollow dot.
            switch (Constants.TASK_LINKING_STATUS.getLinkingSatusByValue(task.getLinkedStatus())) {
                default:
                    holder.vVerticalSeparator.setVisibility(View.VISIBLE);
                    holder.vSeparatorAboveDot.setVisibility(View.VISIBLE);
                    holder.imgDot.setBackgroundResource(R.drawable.white_oval_stroke);
                    holder.vDivider.setVisibility(View.GONE);
                    break;


                case ONLY_TASK:
                    holder.vVerticalSeparator.setVisibility(View.GONE);
                    holder.imgDot.setBackgroundResource(R.drawable.black_color_oval);
                    holder.vSeparatorAboveDot.setVisibility(View.GONE);
                    holder.vDivider.setVisibility(View.VISIBLE);
                    break;


                case FIRST_TASK:
                    holder.vVerticalSeparator.setVisibility(View.VISIBLE);
                    holder.vSeparatorAboveDot.setVisibility(View.GONE);
                    holder.imgDot.setBackgroundResource(R.drawable.black_color_oval);
                    holder.vDivider.setVisibility(View.GONE);
                    break;


                case LAST_TASK:
                    holder.vVerticalSeparator.setVisibility(View.GONE);
                    holder.vSeparatorAboveDot.setVisibility(View.VISIBLE);
                    holder.imgDot.setBackgroundResource(R.drawable.white_oval_stroke);
                    holder.vDivider.setVisibility(View.VISIBLE);
                    break;
            }

        } else {
            // Reached when the host is neither a RelatedTaskActivity nor a MyOrdersFragment, so
            // the activity must be a HomeActivity or this cast throws ClassCastException.
            Filters filter = ((HomeActivity) activity).getFilter();
            // A null filter or the default sort uses the linking layout; any other sort draws
            // every row as a standalone task with a filled dot and a divider.
            if (filter != null && filter.getTaskSorting() != Constants.TaskSortingFilter.DEFAULT.code) {
                holder.vVerticalSeparator.setVisibility(View.GONE);
                holder.imgDot.setBackgroundResource(R.drawable.black_color_oval);
                holder.vSeparatorAboveDot.setVisibility(View.GONE);
                holder.vDivider.setVisibility(View.VISIBLE);

            } else {
                // Same mapping from linking status to timeline as in the MyOrdersFragment branch.
                switch (Constants.TASK_LINKING_STATUS.getLinkingSatusByValue(task.getLinkedStatus())) {
                    default:
                        holder.vVerticalSeparator.setVisibility(View.VISIBLE);
                        holder.vSeparatorAboveDot.setVisibility(View.VISIBLE);
                        holder.imgDot.setBackgroundResource(R.drawable.white_oval_stroke);
                        holder.vDivider.setVisibility(View.GONE);
                        break;


                    case ONLY_TASK:
                        holder.vVerticalSeparator.setVisibility(View.GONE);
                        holder.imgDot.setBackgroundResource(R.drawable.black_color_oval);
                        holder.vSeparatorAboveDot.setVisibility(View.GONE);
                        holder.vDivider.setVisibility(View.VISIBLE);
                        break;


                    case FIRST_TASK:
                        holder.vVerticalSeparator.setVisibility(View.VISIBLE);
                        holder.vSeparatorAboveDot.setVisibility(View.GONE);
                        holder.imgDot.setBackgroundResource(R.drawable.black_color_oval);
                        holder.vDivider.setVisibility(View.GONE);
                        break;


                    case LAST_TASK:
                        holder.vVerticalSeparator.setVisibility(View.GONE);
                        holder.vSeparatorAboveDot.setVisibility(View.VISIBLE);
                        holder.imgDot.setBackgroundResource(R.drawable.white_oval_stroke);
                        holder.vDivider.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }

        /*
          A delivery task is enabled only after its parent pickup task is completed.
         */
        if (task.isDeliveryDisable() && task.getTaskType() == Constants.TaskType.DELIVERY) {
            // Parent tasks come from the host. The RelatedTaskActivity list is used as returned
            // and may be null, which the check below allows. With no matching host the list stays
            // empty and the row stays enabled.
            ArrayList<Task> taskList = new ArrayList<>();
            if (activity instanceof HomeActivity) {
                taskList.addAll(((HomeActivity) activity).getParentTaskList(task));
            } else if (activity instanceof RelatedTaskActivity) {
                taskList = ((RelatedTaskActivity) activity).getParentTaskList();
            } else if (fragment instanceof MyOrdersFragment) {
                taskList.addAll(((MyOrdersFragment) fragment).getParentTaskList(task));
            }

            // Starts enabled; a parent that is not an incomplete pickup never changes it.
            boolean isDeliveryTaskEnable = true;
            if (taskList != null) {
                for (Task parentTask : taskList) {
                    /*
                      Check whether the parent task is an incomplete pickup
                     */
                    if (parentTask.getTaskType() == Constants.TaskType.PICK_UP && !parentTask.isCompleted()) {

                        /*
                          If parent pickup task is in current tasklist then enable task only if it get completed.
                         */
                        isDeliveryTaskEnable = true;
                        // The parent's state is read from this adapter's row whose job id matches,
                        // ignoring case, and a parent with no matching row does not disable the
                        // delivery. Parents P1, with no row, and P2, with a completed row, leave
                        // the delivery enabled. A P2 row that is not completed disables it and
                        // ends the scan.
                        for (Task currentTask : tasksList) {
                            if (currentTask.getJob_id().equalsIgnoreCase(parentTask.getJob_id())) {
                                isDeliveryTaskEnable = currentTask.isCompleted();
                                break;
                            }
                        }

                        if (!isDeliveryTaskEnable) {
                            break;
                        }
                    }
                }
            }

            // Every branch sets both the enabled state and the overlay, so a recycled holder never
            // keeps the previous row's look.
            if (!isDeliveryTaskEnable) {
                holder.rlTask.setEnabled(false);
                holder.vOverlay.setVisibility(View.VISIBLE);
            } else {
                holder.rlTask.setEnabled(true);
                holder.vOverlay.setVisibility(View.GONE);
            }

        } else {
            holder.rlTask.setEnabled(true);
            holder.vOverlay.setVisibility(View.GONE);
        }

        // A new listener is set on every bind so that it captures this row's task and holder.
        holder.rlTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores the tap when Utils.isClickable() is false.
                if (!Utils.isClickable()) return;

                // A task without fields cannot be opened. In English the message is a sentence
                // around the task label, lower-cased in the app language's locale; other languages
                // show one fixed message.
                if (task.getFields() == null) {
                    String messeage;
                    if (AppManager.getInstance().isEnglishLanguage(activity)) {
                        messeage = Restring.getString(activity, R.string.this_text) + " "
                                + AppManager.getInstance().callTaskas(activity).toLowerCase(new Locale(AppManager.getInstance().getLanguage(activity)))
                                + " " + Restring.getString(activity, R.string.has_insufficient_data);
                    } else {
                        messeage = Restring.getString(activity, R.string.insufficient_data);
                    }
                    Utils.snackBar(activity, messeage, 0);
                } else {
                    // In RelatedTaskActivity the activity shows the details itself, and the
                    // keyboard hiding at the end is skipped.
                    if (activity instanceof RelatedTaskActivity) {
                        ((RelatedTaskActivity) activity).showTaskDetails(task);
                        return;
                    } else {
                        // Completed tasks and tasks whose vertical is not 1 open the details
                        // screen; an open task with vertical 1 goes to TaxiActivity instead.
                        if (task.isCompleted() || task.getVertical() != 1) {

                            boolean isTaskInProgress = false;
                            // True when any row in this adapter, not only the tapped one, is
                            // STARTED or ARRIVED.
                            for (Task task : tasksList) {
                                if (task.getTaskStatus() == Constants.TaskStatus.STARTED || task.getTaskStatus() == Constants.TaskStatus.ARRIVED) {
                                    isTaskInProgress = true;
                                    break;
                                }
                            }

                            ArrayList<Task> parentTaskList = new ArrayList<>();
                            boolean isFilterAvailable = false;

                            if (activity instanceof HomeActivity) {
                                HomeActivity activity = (HomeActivity) TasksAsListAdapter.this.activity;
                                Filters filters = activity.getFilter();
                                // Only a HomeActivity host can set this flag, and only when its
                                // sort code is 1 or 2; a fragment host passes false.
                                isFilterAvailable = filters != null && (filters.getTaskSorting() == 1 || filters.getTaskSorting() == 2);
                                parentTaskList = activity.getParentTaskList(task);

                            } else if (fragment instanceof MyOrdersFragment) {
                                parentTaskList = ((MyOrdersFragment) fragment).getParentTaskList(task);
                            }

                            AppManager.getInstance().logFirebaseEvent("task_list_task_card");

                            //show task with animation
                            Intent intent = new Intent(context, TaskDetailsActivity.class);
                            // The Intent is built from the context saved in onCreateViewHolder,
                            // and the task, both flags and the parent list travel in one Bundle.
                            Bundle bundle = new Bundle();
                            bundle.putParcelable(Task.class.getName(), task);
                            bundle.putBoolean("is_task_in_progress", isTaskInProgress);
                            bundle.putBoolean("is_filter_available", isFilterAvailable);

                            ArrayList<Task> truncateList = new ArrayList<>();
                            // Lists of more than 30 parents are cut to the first 25, and the
                            // tapped task is appended when its job id is not among them. For
                            // example, 40 parents with the tapped task at index 32 send 26
                            // entries, while 26 to 30 parents are sent whole.
                            if (parentTaskList != null && !parentTaskList.isEmpty() && parentTaskList.size() > 30) {
                                truncateList.addAll(parentTaskList.subList(0, 25));

                                boolean isMatch = false;
                                for (Task tempTask : truncateList) {
                                    if (tempTask.getJob_id().equalsIgnoreCase(task.getJob_id())) {
                                        isMatch = true;
                                        break;
                                    }
                                }

                                if (!isMatch) {
                                    truncateList.add(task);
                                }
                                bundle.putParcelableArrayList("parent_tasks_list", truncateList);

                            } else {
                                bundle.putParcelableArrayList("parent_tasks_list", parentTaskList);
                            }

                            intent.putExtras(bundle);

                            // Time and address are shared elements, so TaskDetailsActivity needs
                            // views with the transition names address and taskTypeAndTime for them
                            // to animate.
                            Pair<View, String> address = Pair.create((View) holder.tvTaskAddress, "address");
                            Pair<View, String> taskTimeType = Pair.create((View) holder.tvTaskTimeAndType, "taskTypeAndTime");

                            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, address, taskTimeType);
                            // The result comes back to the activity's onActivityResult with
                            // request code 507, even when a fragment hosts the list.
                            activity.startActivityForResult(intent, 507, options.toBundle());

                        } else {
                            // The taxi screen opens only when the fleet status is on; otherwise a
                            // snackbar asks the user to switch on duty and the method returns
                            // before hiding the keyboard.
                            if (!AppManager.getInstance().getFleetStatus(activity)) {
                                Utils.snackBar(activity, Restring.getString(activity, R.string.switch_to_on_duty), 2);
                                return;
                            }
                            Bundle bundle = new Bundle();
                            bundle.putParcelable(Task.class.getName(), task);
                            Transition.transit(activity, TaxiActivity.class, bundle);
                        }

                    }
                    // Runs after the details or taxi screen has been started.
                    Utils.hideSoftKeyboard(activity);
                }
            }

        });


    }


    @Override
    public int getItemCount() {
        return tasksList.size();
    }

    /**
     * Colors the whole text from 0 to its length; the exclusive bounds keep text inserted later at
     * either edge uncolored.
     */
    private Spannable getColoredString(String text, int color) {
        Spannable spannable = new SpannableString(text);
        spannable.setSpan(new ForegroundColorSpan(color), 0, spannable.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Holds each row's views: rlTask is the clickable area, and vOverlay covers disabled delivery
     * rows.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTaskTimeAndType, tvTaskAddress;
        private View vVerticalSeparator, vSeparatorAboveDot, vDivider;
        private ImageView imgDot;
        private View taskView;
        private final ImageView imgRightArrow;
        private View rlTask;
        private View vOverlay;

        ViewHolder(View itemView) {
            super(itemView);
            this.taskView = itemView;
            tvTaskTimeAndType = itemView.findViewById(com.kwik.messenger.R.id.tvTimeAndType);
            tvTaskAddress = itemView.findViewById(com.kwik.messenger.R.id.tvAddress);
            vVerticalSeparator = itemView.findViewById(com.kwik.messenger.R.id.vSeparator);
            imgDot = itemView.findViewById(com.kwik.messenger.R.id.imgDot);
            imgRightArrow = itemView.findViewById(R.id.imgRightArrow);
            rlTask = itemView.findViewById(R.id.rlTask);
            vDivider = itemView.findViewById(com.kwik.messenger.R.id.vDivider);
            vSeparatorAboveDot = itemView.findViewById(com.kwik.messenger.R.id.vSeparatorAboveDot);
            vOverlay=itemView.findViewById(R.id.vOverlay);
        }

        public View getTaskView() {
            return taskView;
        }
    }

    /**
     * Returns the internal list itself, so edits through it change what the adapter shows without
     * notifying RecyclerView.
     */
    public ArrayList<Task> getTasksList() {
        return tasksList;
    }
}
