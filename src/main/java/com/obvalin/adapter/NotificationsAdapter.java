/*
 * Binds each stored AppNotification to a row with its message and its arrival time, in the order
 * the activity's list holds them. getTime reads arrived_at as epoch milliseconds and formats it as
 * day, short month name, year and a 12-hour time with AM/PM. Text that is not a number is shown as
 * it is instead.
 */
package com.obvalin.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvalin.NotificationsActivity;
import com.obvalin.R;
import com.obvalin.model.AppNotification;
import com.obvalin.utility.DateUtils;
import com.obvalin.utility.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Lists the stored notifications in the order the activity gives them: message and time received.
 */
public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.ViewHolder> {
    private final NotificationsActivity activity;
    /**
     * The activity's list object, shared rather than copied, so its contents changing needs a
     * notify from the activity.
     */
    private final ArrayList<AppNotification> notificationsList;

    public NotificationsAdapter(NotificationsActivity activity, ArrayList<AppNotification> notificationsList) {
        this.activity = activity;
        this.notificationsList = notificationsList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_notification, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AppNotification notification = notificationsList.get(position);
        holder.tvNotificationMessage.setText(Utils.assign(notification.getMessage()));
        holder.tvNotificationTime.setText(getTime(notification.getArrived_at()));
    }

    /**
     * arrived_at is the receive time in epoch milliseconds, as the push service stamps it; other
     * text is shown as it is.
     */
    private String getTime(String arrivedAt) {
        try {
            // Locale.ENGLISH keeps month names and AM/PM in English whatever the device language;
            // the time shown is in the device's time zone, as java.util.Date formatting uses it.
            return DateUtils.getInstance().getFormattedDate(new Date(Long.parseLong(arrivedAt)), "dd MMM yyyy, hh:mm a", Locale.ENGLISH);
        } catch (NumberFormatException e) {
            return Utils.assign(arrivedAt);
        }
    }

    @Override
    public int getItemCount() {
        return notificationsList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvNotificationMessage, tvNotificationTime;

        ViewHolder(View itemView) {
            super(itemView);
            tvNotificationMessage = itemView.findViewById(R.id.tvNotificationMessage);
            tvNotificationTime = itemView.findViewById(R.id.tvNotificationTime);
        }
    }
}
