package com.obvalin.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.obvalin.R;
import com.obvalin.activities.RelatedTaskActivity;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Constants;
import com.obvalin.appdata.Dependencies;
import com.obvalin.appdata.Restring;
import com.obvalin.structure.ResponsiveList;
import com.obvalin.utility.DateUtils;
import com.obvalin.utility.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A single job as held by the app. Many numeric values are stored as text and parsed when read.
 * Type and status are derived from job_type and job_status. Per-task options come from the app
 * optional fields, and an option is on only when its value parses to 1.
 */
public class Task implements Parcelable {
    public static Creator<Task> CREATOR = new Creator<Task>() {
        @Override
        public Task createFromParcel(Parcel in) {
            return new Task(in);
        }

        @Override
        public Task[] newArray(int size) {
            return new Task[size];
        }
    };
    private String has_field_input;
    private String delivery_images;
    private String payment_status;
    private String customer_email;
    private String customer_phone;
    private String customer_username;
    private String job_address;
    private String job_delivery_datetime;
    private String job_description;
    private Fields fields;
    private long job_id;
    private String job_latitude;
    private String job_longitude;
    private String has_pickup;
    private String job_pickup_address;
    private String job_pickup_datetime;
    private String job_pickup_latitude;
    private String job_pickup_longitude;
    private String job_pickup_name;
    private String job_pickup_phone;
    private String job_status;
    private String job_time;
    private String job_type;
    private String session_id;
    private long delivery_job_id;
    private long pickup_job_id;
    private String pickup_delivery_relationship;
    private String fare;
    private String total_distance_travelled;
    private String total_time;
    private String vertical;
    private String customer_job_total;
    private int is_routed;
    private ArrayList<Integer> related_job_indexes;
    private int related_job_type;
    private int related_job_count;
    private int linkedStatus;
    private String name;
    private String driver_job_total;
    private int is_otp_generated;
    private Constants.TaskType taskType;
    private boolean isAnimate;
    private Float customer_rating = 0.0f;
    private int created_by;
    private String order_id;
    private String task_status_color;
    private String task_status_text;
    private boolean isPaymentDone;
    private ResponsiveList<TaskHistory> task_history;
    private ArrayList<AcknowledgedImage> acknowledged_images;
    private ArrayList<AppointmentDetails> job_details_by_fleet;
    private ArrayList<String> connectedTask;
    private String unique_order_id;
    private int is_return_task;
    private int payment_method;
    private int is_pickup_completed_before;
    private double total_amount;
    public String landmark;
    private String delivery_instruction;
    private String loaders_count;

    public Task() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Any field added, removed or
     * moved must change both methods the same way, or every later value is read from the wrong
     * position. taskType is not in the parcel and is rebuilt from job_type on the first
     * getTaskType call.
     */
    public Task(Parcel in) {
        delivery_images = in.readString();
        loaders_count = in.readString();
        delivery_instruction = in.readString();
        customer_email = in.readString();
        customer_phone = in.readString();
        customer_username = in.readString();
        job_address = in.readString();
        job_delivery_datetime = in.readString();
        job_description = in.readString();
        job_id = in.readLong();
        job_latitude = in.readString();
        job_longitude = in.readString();
        has_pickup = in.readString();
        job_pickup_address = in.readString();
        job_pickup_datetime = in.readString();
        job_pickup_latitude = in.readString();
        job_pickup_longitude = in.readString();
        job_pickup_name = in.readString();
        job_pickup_phone = in.readString();
        job_status = in.readString();
        job_time = in.readString();
        job_type = in.readString();
        session_id = in.readString();
        delivery_job_id = in.readLong();
        pickup_job_id = in.readLong();
        pickup_delivery_relationship = in.readString();
        has_field_input = in.readString();
        payment_status = in.readString();
        fare = in.readString();
        total_distance_travelled = in.readString();
        total_time = in.readString();
        vertical = in.readString();
        related_job_count = in.readInt();
        related_job_type = in.readInt();
        is_routed = in.readInt();
        linkedStatus = in.readInt();

        // The target list exists before reading, so a list written as null comes back empty here,
        // not null.
        job_details_by_fleet = new ArrayList<>();
        in.readTypedList(job_details_by_fleet, AppointmentDetails.CREATOR);
        // Unlike the typed lists, this comes back null when related_job_indexes was null at write
        // time.
        related_job_indexes = in.readArrayList(Integer.class.getClassLoader());

        acknowledged_images = new ArrayList<>();
        in.readTypedList(acknowledged_images, AcknowledgedImage.CREATOR);
        fields = in.readParcelable(Fields.class.getClassLoader());
        task_history = new ResponsiveList<>();
        in.readTypedList(task_history, TaskHistory.CREATOR);
        // Booleans travel as one byte, 1 for true and 0 for false.
        isAnimate = in.readByte() == 1;
        isPaymentDone = in.readByte() == 1;
        driver_job_total = in.readString();
        customer_job_total = in.readString();
        customer_rating = in.readFloat();
        created_by = in.readInt();
        order_id = in.readString();
        task_status_text = in.readString();
        task_status_color = in.readString();
        is_otp_generated = in.readInt();
        // Returns null when a null list was written.
        connectedTask = in.createStringArrayList();
        name = in.readString();
        unique_order_id = in.readString();
        is_return_task = in.readInt();
        payment_method = in.readInt();
        is_pickup_completed_before = in.readInt();
        total_amount = in.readDouble();
        landmark = in.readString();
    }

    /**
     * Returns "0" when no delivery job is linked, since the long id defaults to 0.
     */
    public String getDelivery_job_id() {
        return "" + delivery_job_id;
    }

    /**
     * Concatenation turns a null order_id into the text "null", not an empty string.
     */
    public String getOrder_id() {
        return "" + order_id;
    }

    public Integer getCreated_by() {
        return created_by;
    }

    public Fields getFields() {
        return fields;
    }

    /**
     * Overwrites this task's data with orphan's. Lists and the fields object are shared by
     * reference, not copied, so later changes through either task show in both. The cached task
     * type is dropped, to be rebuilt from the new job_type.
     */
    public void absorb(Task orphan) {
        this.taskType = null;
        this.delivery_images = orphan.delivery_images;
        this.loaders_count = orphan.loaders_count;
        this.delivery_instruction = orphan.delivery_instruction;
        this.customer_email = orphan.customer_email;
        this.customer_phone = orphan.customer_phone;
        this.customer_username = orphan.customer_username;
        this.job_address = orphan.job_address;
        this.job_delivery_datetime = orphan.job_delivery_datetime;
        this.job_description = orphan.job_description;
        this.job_id = orphan.job_id;
        this.job_latitude = orphan.job_latitude;
        this.job_longitude = orphan.job_longitude;
        this.has_pickup = orphan.has_pickup;
        this.job_pickup_address = orphan.job_pickup_address;
        this.job_pickup_datetime = orphan.job_pickup_datetime;
        this.job_pickup_latitude = orphan.job_pickup_latitude;
        this.job_pickup_longitude = orphan.job_pickup_longitude;
        this.job_pickup_name = orphan.job_pickup_name;
        this.job_pickup_phone = orphan.job_pickup_phone;
        this.job_status = orphan.job_status;
        this.job_time = orphan.job_time;
        this.job_type = orphan.job_type;
        this.session_id = orphan.session_id;
        this.delivery_job_id = orphan.delivery_job_id;
        this.pickup_job_id = orphan.pickup_job_id;
        this.pickup_delivery_relationship = orphan.pickup_delivery_relationship;
        this.has_field_input = orphan.has_field_input;
        this.payment_status = orphan.payment_status;
        this.fare = orphan.fare;
        this.total_distance_travelled = orphan.total_distance_travelled;
        this.total_time = orphan.total_time;
        this.vertical = orphan.vertical;
        this.related_job_type = orphan.related_job_type;
        this.related_job_count = orphan.related_job_count;
        this.is_routed = orphan.is_routed;
        this.linkedStatus = orphan.linkedStatus;
        this.job_details_by_fleet = orphan.job_details_by_fleet;
        this.related_job_indexes = orphan.related_job_indexes;
        this.acknowledged_images = orphan.acknowledged_images;
        this.fields = orphan.fields;
        this.task_history = orphan.task_history;
        this.isAnimate = orphan.isAnimate;
        this.isPaymentDone = orphan.isPaymentDone;
        this.driver_job_total = orphan.driver_job_total;
        this.customer_job_total = orphan.customer_job_total;
        this.customer_rating = orphan.customer_rating;
        this.order_id = orphan.order_id;
        this.created_by = orphan.created_by;
        this.task_status_text = orphan.task_status_text;
        this.task_status_color = orphan.task_status_color;
        this.is_otp_generated = orphan.is_otp_generated;
        this.connectedTask = orphan.connectedTask;
        this.name = orphan.name;
        this.unique_order_id = orphan.unique_order_id;
        this.is_return_task = orphan.is_return_task;
        this.payment_method = orphan.payment_method;
        this.is_pickup_completed_before = orphan.is_pickup_completed_before;
        this.total_amount = orphan.total_amount;
        this.landmark = orphan.landmark;
    }

    public String getJob_description() {
        return job_description == null ? "" : job_description;
    }

    /**
     * job_id is a long, so this is "0" when unset.
     */
    public String getJob_id() {
        return "" + job_id;
    }

    public void setJob_status(String job_status) {
        this.job_status = job_status;
    }

    @Override
    public String toString() {
        // Gson serializes every non-transient field, including the cached taskType once it has
        // been computed.
        return new Gson().toJson(this);
    }

    public ResponsiveList<TaskHistory> getTask_history() {
        // The fallback list is new on each call and not stored, so items added to it are lost.
        return task_history != null ? task_history : new ResponsiveList<>();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is the read order of Task(Parcel). Keep the two in step, including the
     * typed-list slots and the single-byte boolean slots.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(delivery_images);
        dest.writeString(loaders_count);
        dest.writeString(delivery_instruction);
        dest.writeString(customer_email);
        dest.writeString(customer_phone);
        dest.writeString(customer_username);
        dest.writeString(job_address);
        dest.writeString(job_delivery_datetime);
        dest.writeString(job_description);
        dest.writeLong(job_id);
        dest.writeString(job_latitude);
        dest.writeString(job_longitude);
        dest.writeString(has_pickup);
        dest.writeString(job_pickup_address);
        dest.writeString(job_pickup_datetime);
        dest.writeString(job_pickup_latitude);
        dest.writeString(job_pickup_longitude);
        dest.writeString(job_pickup_name);
        dest.writeString(job_pickup_phone);
        dest.writeString(job_status);
        dest.writeString(job_time);
        dest.writeString(job_type);
        dest.writeString(session_id);
        dest.writeLong(delivery_job_id);
        dest.writeLong(pickup_job_id);
        dest.writeString(pickup_delivery_relationship);
        dest.writeString(has_field_input);
        dest.writeString(payment_status);
        dest.writeString(fare);
        dest.writeString(total_distance_travelled);
        dest.writeString(total_time);
        dest.writeString(vertical);
        dest.writeInt(related_job_count);
        dest.writeInt(related_job_type);
        dest.writeInt(is_routed);
        dest.writeInt(linkedStatus);

        dest.writeTypedList(job_details_by_fleet);
        dest.writeList(related_job_indexes);
        dest.writeTypedList(acknowledged_images);
        dest.writeParcelable(fields, flags);
        dest.writeTypedList(task_history);
        dest.writeByte((byte) (isAnimate ? 1 : 0));
        dest.writeByte((byte) (isPaymentDone ? 1 : 0));
        dest.writeString(driver_job_total);
        dest.writeString(customer_job_total);
        dest.writeFloat(customer_rating);
        dest.writeInt(created_by);
        dest.writeString(order_id);
        dest.writeString(task_status_text);
        dest.writeString(task_status_color);
        dest.writeInt(is_otp_generated);
        dest.writeStringList(connectedTask);
        dest.writeString(name);
        dest.writeString(unique_order_id);
        dest.writeInt(is_return_task);
        dest.writeInt(payment_method);
        dest.writeInt(is_pickup_completed_before);
        dest.writeDouble(total_amount);
        dest.writeString(landmark);
    }

    /**
     * Return the time of the task formatted with the configured time format
     **/
    public String getTimeOfTask(Context context) {
        // PICK_UP and DELIVERY format a single timestamp. MOBILE_WORKFORCE and APPOINTMENT return
        // a "start to end" range built from the pickup and delivery datetimes. NONE and other
        // types pass an empty dateTime through Utils.assign with the "N/A" default.
        String dateTime = "";
        switch (getTaskType()) {
            case PICK_UP:

                dateTime = job_pickup_datetime;
                break;
            case DELIVERY:

                dateTime = job_delivery_datetime;
                break;
            case MOBILE_WORKFORCE:
                return getStartTime(context) + " " + Restring.getString(context, R.string.to_text) + " " + getEndTime(context);
            case APPOINTMENT:
                return getStartTime(context) + " " + Restring.getString(context, R.string.to_text) + " " + getEndTime(context);
            case NONE:

                break;
            default:

        }
        // Inside RelatedTaskActivity a fixed pattern is used: day, full month name and 12-hour
        // time with an AM/PM marker. Elsewhere the configured time format and locale apply.
        return DateUtils.getInstance().parseDateAs(Utils.assign(dateTime, "N/A"), context instanceof RelatedTaskActivity ? "dd MMMM, hh:mm aa" : Dependencies.getTimeFormat(context), Dependencies.getLocale(context), context);
    }

    /**
     * Return the time of the task formatted with the configured time format
     *
     * @return formatted time of the task
     */
    public String getTimeOfTaskForSorting(Context context) {
        // Only PICK_UP and DELIVERY use their own datetime. Every other type returns the start
        // time, which comes from job_pickup_datetime. Unlike getTimeOfTask, no locale is passed.
        String dateTime = "";
        switch (getTaskType()) {
            case PICK_UP:

                dateTime = job_pickup_datetime;
                break;
            case DELIVERY:

                dateTime = job_delivery_datetime;
                break;
            default:

                return getStartTime(context);
        }
        return DateUtils.getInstance().parseDateAs(Utils.assign(dateTime, "N/A"), Dependencies.getTimeFormat(context), context);
    }

    /**
     * Return the date of the task without its time part
     **/
    public Date getOnlyDateOfTask(Context context) {
        String[] tmp;
        switch (getTaskType()) {
            // DELIVERY uses job_delivery_datetime and every other type uses job_pickup_datetime.
            // The text before the first space is taken as the date; a value with no space is
            // passed whole. A null datetime throws NullPointerException.
            case DELIVERY:
                tmp = job_delivery_datetime.split(" ");
                return DateUtils.getInstance().getDate(tmp[0], context);
            default:
                tmp = job_pickup_datetime.split(" ");
                return DateUtils.getInstance().getDate(tmp[0], context);
        }
    }

    public String getDelivery_images() {
        return delivery_images;
    }

    public void setDelivery_images(String delivery_images) {
        this.delivery_images = delivery_images;
    }

    /**
     * this method is used for returning the date part of the task's date time
     *
     * @return date part of the task's date time
     */
    public String getDateAsString() {
        // Same split as getOnlyDateOfTask. Text before the first space is returned, and a null
        // datetime for the chosen type throws.
        switch (getTaskType()) {
            case DELIVERY:

                return job_delivery_datetime.split(" ")[0];
            default:

                return job_pickup_datetime.split(" ")[0];
        }
    }

    /**
     * Return the start time of the task formatted with the configured time format
     *
     * @return formatted start time
     */
    public String getStartTime(Context context) {
        // Uses job_pickup_datetime for every task type, so a delivery's start time is its pickup
        // time.
        return DateUtils.getInstance().parseDateAs(Utils.assign(job_pickup_datetime, "N/A"), Dependencies.getTimeFormat(context), context);
    }

    /**
     * Return the end time of the task formatted with the configured time format
     *
     * @return formatted end time
     */
    public String getEndTime(Context context) {
        // Uses job_delivery_datetime regardless of task type.
        return DateUtils.getInstance().parseDateAs(Utils.assign(job_delivery_datetime, "N/A"), Dependencies.getTimeFormat(context), context);
    }

    public Constants.TaskType getTaskType() {
        // Computed once from job_type and then cached. Later changes to job_type do not change the
        // returned type.
        if (taskType == null) {
            taskType = Constants.TaskType.getTaskByValue(Utils.toInt(job_type));
        }
        return taskType;
    }

    public String getJobAddress() {
        // Only PICK_UP uses the pickup address. All other types, NONE included, use job_address. A
        // null address becomes "".
        switch (getTaskType()) {
            case PICK_UP:
                return job_pickup_address != null ? job_pickup_address : "";
            default:
                return job_address != null ? job_address : "";
        }
    }

    public String getCustomerName() {
        // Fallback order: PICK_UP tries job_pickup_name, then name. NONE uses only name. Other
        // types try customer_username, then name. Never returns null.
        switch (getTaskType()) {
            case PICK_UP:
                return Utils.isEmpty(job_pickup_name) ? Utils.isEmpty(name) ? "" : name : job_pickup_name;
            case NONE:
                return !Utils.isEmpty(name) ? name : "";
            default:
                return Utils.isEmpty(customer_username) ? Utils.isEmpty(name) ? "" : name : customer_username;
        }
    }

    /**
     * Return if this task is completed or not
     *
     * @return {@code true} if this task is completed or not {@code false} otherwise
     */
    public boolean isCompleted() {
        Constants.TaskStatus taskStatus = getTaskStatus();
        // These five statuses are final. Every other status, ASSIGNED and ARRIVED included, counts
        // as not completed.
        switch (taskStatus) {
            case SUCCESSFUL:
            case FAILED:
            case PARTIAL:
            case DECLINED:
            case CANCELED:
                return true;
            default:
                return false;
        }
    }

    public String getFare() {
        return fare;
    }

    /**
     * Return if user is allowed to edit the task status or not
     *
     * @return {@code true} if user is allowed to edit the task status {@code false} otherwise
     */
    public boolean isEditable() {
        Constants.TaskStatus taskStatus = getTaskStatus();
        // STARTED is editable only when the arrived option is off. With it on,
        // getNextPositiveStatus first moves the task to ARRIVED.
        switch (taskStatus) {
            case STARTED:
                return !hasArriveOption();
            case ARRIVED:

                return true;
            default:

                return false;
        }
    }

    /**
     * Return if this task is inProgress or not
     *
     * @return {@code true} if this task is inProgress or not {@code false} otherwise
     */
    public boolean isInProgress() {
        Constants.TaskStatus taskStatus = getTaskStatus();
        // ACCEPTED, STARTED, ARRIVED and ACKNOWLEDGED count as in progress. ASSIGNED does not.
        switch (taskStatus) {
            case ACCEPTED:
                return true;
            case STARTED:
                return true;
            case ARRIVED:
                return true;
            case ACKNOWLEDGED:
                return true;
            default:
                return false;
        }
    }

    public boolean isSuccessful() {
        return getTaskStatus() == Constants.TaskStatus.SUCCESSFUL;
    }

    public boolean isAssigned() {
        Constants.TaskStatus taskStatus = getTaskStatus();
        return taskStatus == Constants.TaskStatus.ASSIGNED;
    }

    public Constants.TaskStatus getTaskStatus() {
        // Parsed on every call, not cached, so setJob_status takes effect at once.
        return Constants.TaskStatus.getTaskStatusByValue(Utils.toInt(job_status));
    }

    public int getTaskStatusDescription() {
        Constants.TaskStatus taskStatus = getTaskStatus();
        switch (taskStatus) {
            case ACCEPTED:
                // When the accept option is 1 or 2, an accepted task reads as ACCEPTED. Otherwise
                // (absent, 0 or any other value) the ACKNOWLEDGED text is shown. The passive text
                // resource is returned.
                taskStatus = isDecline() ? Constants.TaskStatus.ACCEPTED : Constants.TaskStatus.ACKNOWLEDGED;
                //Change the status of task according to its value
                break;
            default:
                break;
        }
        return taskStatus.passiveResourceId;
    }

    public Constants.TaskStatus getNextPositiveStatus() {
        // Non-taxi flow is ASSIGNED → ACCEPTED → STARTED → ARRIVED → SUCCESSFUL. ACCEPTED happens
        // only when the accept option is absent, 0 or 1, and ARRIVED only when the arrived option
        // is 1. Final or unknown statuses give NONE.
        switch (getTaskStatus()) {
            case ASSIGNED:
                return this.hasAcceptOption() ? Constants.TaskStatus.ACCEPTED : Constants.TaskStatus.STARTED;
            case ACCEPTED:
                return Constants.TaskStatus.STARTED;
            case STARTED:
                return this.hasArriveOption() ? Constants.TaskStatus.ARRIVED : Constants.TaskStatus.SUCCESSFUL;
            case ARRIVED:
                return Constants.TaskStatus.SUCCESSFUL;
            default:
                return Constants.TaskStatus.NONE;
        }
    }

    public Constants.TaskStatus getNextPositiveTaxiStatus() {
        // The taxi flow puts arrival before the trip starts: ASSIGNED → ACCEPTED → ARRIVED →
        // STARTED → SUCCESSFUL. ASSIGNED goes straight to STARTED when the accept option is not
        // absent, 0 or 1.
        switch (getTaskStatus()) {
            case ASSIGNED:
                return this.hasAcceptOption() ? Constants.TaskStatus.ACCEPTED : Constants.TaskStatus.STARTED;
            case ACCEPTED:
                return Constants.TaskStatus.ARRIVED;
            case STARTED:
                return Constants.TaskStatus.SUCCESSFUL;
            case ARRIVED:
                return Constants.TaskStatus.STARTED;
            default:
                return Constants.TaskStatus.NONE;
        }
    }

    public boolean isTaxiTask() {
        // Vertical 1 marks a taxi task. A missing vertical counts as 0.
        return getVertical() == 1;
    }

    /**
     * This method is used to get next Negative Status
     *
     * @return return the next negative status
     */
    public Constants.TaskStatus getNextNegativeStatus() {
        AppOptionalField appOptionalField = null;
        int value;
        switch (getTaskStatus()) {
            case ASSIGNED:
                appOptionalField = this.getAppOptionalField("accept");
                value = appOptionalField != null ? Utils.toInt(appOptionalField.getValue()) : 0;
                // Accept value 2 also skips the ACCEPTED step in getNextPositiveStatus, and here
                // it maps to CANCELED. Any other value, or no field, gives DECLINED.
                return value == 2 ? Constants.TaskStatus.CANCELED : Constants.TaskStatus.DECLINED;
            case ACCEPTED:
                return Constants.TaskStatus.CANCELED;
            case STARTED:
                // Taxi tasks fail from STARTED. For other verticals, deliveries report INCIDENT.
                // Other types cancel when the arrived option is 1 and fail without it.
                if (this.getVertical() == 1) {
                    return Constants.TaskStatus.FAILED;
                } else {
                    appOptionalField = this.getAppOptionalField("arrived");
                    value = appOptionalField != null ? Utils.toInt(appOptionalField.getValue()) : 0;
                    if (this.getTaskType() == Constants.TaskType.DELIVERY) {
                        return Constants.TaskStatus.INCIDENT;
                    } else {
                        return value == 1 ? Constants.TaskStatus.CANCELED : Constants.TaskStatus.FAILED;
                    }
                }
            case ARRIVED:
                // After arrival, deliveries report INCIDENT. Every other type, taxi included, gets
                // FAILED.
                return getTaskType() == Constants.TaskType.DELIVERY ? Constants.TaskStatus.INCIDENT : Constants.TaskStatus.FAILED;
            default:
                return Constants.TaskStatus.NONE;
        }
    }

    /**
     * Return text resource id for success button of an option
     *
     * @return text resource id for success button of an option
     */
    public int getNextPositiveStatusText() {
        Constants.TaskStatus status = getNextPositiveStatus();
        switch (status) {
            case ACCEPTED:
                // Same ACCEPTED/ACKNOWLEDGED swap as getTaskStatusDescription, but using the
                // active text.
                status = isDecline() ? Constants.TaskStatus.ACCEPTED : Constants.TaskStatus.ACKNOWLEDGED;
                return status.activeResourceId;
            case ARRIVED:
                // ARRIVED uses its passive text, unlike the other targets.
                status = Constants.TaskStatus.ARRIVED;
                return status.passiveResourceId;
        }
        return status.activeResourceId;
    }

    /**
     * Return text resource id for cancel button of an option
     *
     * @return text resource id for cancel button of an option
     */
    public int getNextNegativeStatusText() {
        // Keyed on the next positive status, not the current one. For example, an ASSIGNED task
        // with accept value 2 has STARTED next and shows the CANCELED text. A task whose next
        // status is SUCCESSFUL shows INCIDENT for a delivery and the passive FAILED text
        // otherwise.
        switch (getNextPositiveStatus()) {
            case STARTED:
                return Constants.TaskStatus.CANCELED.activeResourceId;
            case ACCEPTED:
                return Constants.TaskStatus.DECLINED.activeResourceId;
            case ARRIVED:
                return Constants.TaskStatus.CANCELED.activeResourceId;
            case SUCCESSFUL:
                return this.getTaskType() == Constants.TaskType.DELIVERY ? Constants.TaskStatus.INCIDENT.activeResourceId : Constants.TaskStatus.FAILED.passiveResourceId;
            default:
                return Constants.TaskStatus.NONE.activeResourceId;
        }
    }

    /**
     * Return text resource id for success button of an option
     *
     * @return text resource id for success button of an option
     */
    public int getNextPositiveStatusTaxiText() {
        return getNextPositiveTaxiStatus().taxiResourceId;
    }

    /**
     * Return text resource id for cancel button of an option
     *
     * @return text resource id for cancel button of an option
     */
    public int getNextNegativeStatusTaxiText() {
        // Unlike getNextNegativeStatusText, this is keyed on the current status and uses the taxi
        // text set.
        switch (getTaskStatus()) {
            case ASSIGNED:
                return Constants.TaskStatus.DECLINED.taxiResourceId;
            case ACCEPTED:
                return Constants.TaskStatus.CANCELED.taxiResourceId;
            case STARTED:
                return Constants.TaskStatus.FAILED.taxiResourceId;
            case ARRIVED:
                return Constants.TaskStatus.CANCELED.taxiResourceId;
            case SUCCESSFUL:
                return Constants.TaskStatus.FAILED.taxiResourceId;
            default:
                return Constants.TaskStatus.NONE.taxiResourceId;
        }
    }

    public boolean isReturnedDelivery() {
        boolean isReturn = false;
        // Only DELIVERY tasks with custom fields are checked. The first field labelled
        // "is_returned_delivery" decides, and its data must parse to 1.
        if ((this.getTaskType() == Constants.TaskType.DELIVERY) && (this.hasCustomFields())) {
            for (CustomField field : this.getFields().getCustom_field()) {
                if (field.getLabel().equals("is_returned_delivery")) {
                    int value = Utils.toInt(field.getData());
                    if (value == 1) {
                        isReturn = true;
                    }
                    break;
                }
            }
        }
        return isReturn;
    }

    /**
     * Return if delivery is disabled or not
     *
     * @return {@code true} if delivery is disabled for this task {@code false} otherwise
     */
    public boolean isDeliveryDisable() {
        AppOptionalField appOptionalField = this.getAppOptionalField("is_delivery_disabled");
        return appOptionalField != null && Utils.toInt(appOptionalField.getValue()) == 1;
    }

    /**
     * Return the phone number of this task
     *
     * @return {@link String} phone number of this task
     */
    public String getPhoneNumber() {
        String phone;
        switch (getTaskType()) {
            case PICK_UP:
                // For PICK_UP, an empty pickup phone falls back to customer_phone as stored,
                // without going through Utils.assign.
                phone = Utils.assign(job_pickup_phone);
                if (phone.isEmpty())
                    phone = customer_phone;
                break;
            default:
                phone = Utils.assign(customer_phone);
                break;
        }
        return phone;
    }

    /**
     * Return latitude longitude of destination according to type of the task
     *
     * @return latitude longitude of destination according to type of the task
     */
    public LatLng getLatLng() {
        String latitude, longitude;
        switch (getTaskType()) {
            case PICK_UP:
                latitude = job_pickup_latitude;
                longitude = job_pickup_longitude;
                break;
            default:
                latitude = job_latitude;
                longitude = job_longitude;
                break;
        }
        double newLatitude = Utils.toDouble(latitude);
        double newLongitude = Utils.toDouble(longitude);
        // Coordinates that both parse to 0 are treated as missing and give null, so callers must
        // handle a null LatLng. A point with only one zero coordinate is still returned.
        if (newLatitude == 0 && newLongitude == 0)
            return null;
        return new LatLng(newLatitude, newLongitude);
    }

    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        if (object instanceof Task) {

            Task task = (Task) object;
            // Compares contact, address, coordinates, datetimes, job_id, status, type and
            // landmark, with Utils.assign applied on both sides. The fields object, history,
            // totals, images and related-job data are ignored, so tasks differing only there are
            // equal. A status change makes them unequal.
            if (Utils.assign(customer_email).equals(Utils.assign(task.customer_email)) && Utils.assign(customer_phone)
                    .equals(Utils.assign(task.customer_phone)) && Utils.assign(customer_username).equals(Utils.assign(task.customer_username))
                    && Utils.assign(job_address).equals(Utils.assign(task.job_address))
                    && Utils.assign(job_delivery_datetime).equals(Utils.assign(task.job_delivery_datetime))
                    && Utils.assign(job_description).equals(Utils.assign(task.job_description))
                    && Utils.assign("" + job_id).equals(Utils.assign("" + task.job_id))
                    && Utils.assign(job_latitude).equals(Utils.assign(task.job_latitude))
                    && Utils.assign(job_longitude).equals(Utils.assign(task.job_longitude))
                    && Utils.assign(has_pickup).equals(Utils.assign(task.has_pickup))
                    && Utils.assign(job_pickup_address).equals(Utils.assign(task.job_pickup_address))
                    && Utils.assign(job_pickup_datetime).equals(Utils.assign(task.job_pickup_datetime))
                    && Utils.assign(job_pickup_latitude).equals(Utils.assign(task.job_pickup_latitude))
                    && Utils.assign(job_pickup_longitude).equals(Utils.assign(task.job_pickup_longitude))
                    && Utils.assign(job_pickup_name).equals(Utils.assign(task.job_pickup_name))
                    && Utils.assign(job_pickup_phone).equals(Utils.assign(task.job_pickup_phone))
                    && Utils.assign(job_status).equals(Utils.assign(task.job_status))
                    && Utils.assign(job_time).equals(Utils.assign(task.job_time)) && Utils.assign(job_type)
                    .equals(Utils.assign(task.job_type))
                    && Utils.assign(landmark).equals(Utils.assign(task.landmark))
                    && Utils.assign(String.valueOf(job_id)).equals(Utils.assign(String.valueOf(task.job_id))))
                return true;
            else
                return false;
        } else {
            return false;
        }
    }

    /**
     * Equal tasks share their job_id, so it alone gives the hash.
     */
    @Override
    public int hashCode() {
        return Utils.assign(String.valueOf(job_id)).hashCode();
    }

    /**
     * Return text which represents the job type
     *
     * @return text which represents the job type
     */
    public String getTaskTypeText(Context c) {
        // A taxi vertical replaces the task-type label.
        return Restring.getString(c, getVertical() == 1 ? R.string.taxi : getTaskType().resourceId);
    }

    public int getSelectedMarkerIcon() {
        return getTaskStatus().selectedMarkerResourceId;
    }

    public int getMarkerIcon() {
        return getTaskStatus().markerResourceId;
    }

    /**
     * Return if this task can be declined or not
     *
     * @return {@code true} if this task can be declined or not {@code false} otherwise
     */
    public boolean isDecline() {
        boolean decline = false;
        AppOptionalField appOptionalField = getAppOptionalField("accept");
        if (appOptionalField != null) {
            // Accept values 1 and 2 both allow declining. A missing field or any other value does
            // not.
            switch (Utils.toInt(appOptionalField.getValue())) {
                case 1:
                    decline = true;
                    break;
                case 2:
                    decline = true;
                    break;
            }
        }
        return decline;
    }

    public boolean isFailedOption() {
        // Deliveries never get a failed option, whatever failed_btn says.
        if (this.getTaskType() == Constants.TaskType.DELIVERY) {
            return false;
        }
        final AppOptionalField appOptionalField = this.getAppOptionalField("failed_btn");
        return appOptionalField != null && Utils.toInt(appOptionalField.getValue()) == 1;
    }

    public boolean isCancelOption() {
        // Deliveries always get a cancel option. Other types need cancel_btn set to 1, and a
        // missing field means off.
        if (this.getTaskType() == Constants.TaskType.DELIVERY) {
            return true;
        }
        final AppOptionalField appOptionalField = this.getAppOptionalField("cancel_btn");
        return appOptionalField != null && Utils.toInt(appOptionalField.getValue()) == 1;
    }

    /**
     * Check if reference images are there or not
     *
     * @return {@code true} if this task has any reference images
     */
    public boolean hasReferenceImages() {
        return fields != null && fields.getRef_images() != null && !fields.getRef_images().isEmpty();
    }

    /**
     * Check if task has notes or not
     *
     * @return {@code true} if task has notes or not
     */
    public boolean hasNotes() {
        return hasAppOptionalField("notes");
    }

    /**
     * Check if task has barcode or not
     *
     * @return {@code true} if task has barcode or not
     */
    public boolean hasBarcode() {
        return hasAppOptionalField("barcode");
    }

    /**
     * Check if task has images or not
     *
     * @return {@code true} if task has images or not
     */
    public boolean hasImages() {
        return hasAppOptionalField("images");
    }

    /**
     * Check if task has signature or not
     *
     * @return {@code true} if task has signature or not
     */

    public boolean hasSignature() {
        return hasAppOptionalField("signature");
    }

    /**
     * Check if user is allowed to clickImages with caption or not
     *
     * @return {@code true} if user is allowed to clickImages with caption or not
     */
    public boolean hasImagesCaption() {
        return hasAppOptionalField("images_caption");
    }

    /**
     * Check if that key is exist for this task or not
     *
     * @param key Field label
     * @return {@code true} if that key is exist for this task {@code false} otherwise
     */
    public boolean hasAppOptionalField(String key) {
        AppOptionalField appOptionalField = getAppOptionalField(key);
        // Absent, 0 or any value other than 1 counts as off.
        return appOptionalField != null && Utils.toInt(appOptionalField.getValue()) == 1;
    }

    /**
     * Return the appOptionalField of this task for the specific key
     *
     * @param key Field label
     * @return App Optional Field {@code null} otherwise
     */
    public AppOptionalField getAppOptionalField(String key) {
        // Returns the first field whose label matches exactly. A null key, null fields or a null
        // list gives null instead of throwing.
        if (key == null)
            return null;
        if (fields == null)
            return null;
        ArrayList<AppOptionalField> appFields = fields.getApp_optional_fields();
        if (appFields == null)
            return null;
        AppOptionalField appOptionalField = null;
        for (AppOptionalField field : appFields) {
            if (field.getLabel().equals(key)) {
                appOptionalField = field;
                break;
            }
        }
        return appOptionalField;
    }

    /**
     * Check if there are any customFields for this task or not
     *
     * @return {@code true} if this task has any customFields field or not {@code false} otherwise
     */
    public boolean hasCustomFields() {
        if (fields == null)
            return false;
        ArrayList<CustomField> customFields = fields.getCustom_field();
        return customFields != null && customFields.size() > 0;
    }

    /**
     * Return if this task has delivery task or not
     *
     * @return {@code true} if this task has delivery task {@code false} otherwise
     */
    public boolean hasDelivery() {
        // Only a PICK_UP task can have a linked delivery, and only when delivery_job_id is
        // non-zero. hasPickup is the same rule for DELIVERY.
        return getTaskType() == Constants.TaskType.PICK_UP && delivery_job_id != 0;
    }

    /**
     * Return if this task has pickup or not
     *
     * @return {@code true} if this task has pickup {@code false} otherwise
     */
    public boolean hasPickup() {
        return getTaskType() == Constants.TaskType.DELIVERY && pickup_job_id != 0;
    }

    public String getPickupJobId() {
        // Returns "0" when no pickup job is linked.
        return Utils.assign("" + pickup_job_id);
    }

    /**
     * Return if some arrive option in available for this task or not
     *
     * @return {@code true} if some arrive option in available for this task {@code false} otherwise
     */
    public boolean hasArriveOption() {
        AppOptionalField appOptionalField = getAppOptionalField("arrived");
        return (appOptionalField == null ? 0 : Utils.toInt(appOptionalField.getValue())) == 1;
    }

    /**
     * Return if accept option is available for this task or not
     *
     * @return {@code true} if accept option is available for this task {@code false} otherwise
     */
    private boolean hasAcceptOption() {
        AppOptionalField appOptionalField = getAppOptionalField("accept");
        int value = appOptionalField == null ? 0 : Utils.toInt(appOptionalField.getValue());
        // Absent, 0 or 1 keeps the ACCEPTED step. 2, or any other value, sends ASSIGNED straight
        // to STARTED.
        return value == 0 || value == 1;
    }

    /**
     * Check if the slider option is enabled for this task
     *
     * @return {@code true} if you can use the slider else {@code false}
     */
    public boolean hasSliders() {
        AppOptionalField appOptionalField = getAppOptionalField("slider");
        return (appOptionalField == null ? 0 : Utils.toInt(appOptionalField.getValue())) == 1;
    }

    /**
     * Check if masking is enabled or disabled for this task
     *
     * @return {@code true} if it is enabled else returns {@code false} for disabled
     */
    public boolean hasMasking() {
        AppOptionalField appOptionalField = getAppOptionalField("masking");
        return (appOptionalField == null ? 0 : Utils.toInt(appOptionalField.getValue())) == 1;
    }

    /**
     * Return the total distance travelled by driver
     *
     * @return total distance travelled by driver
     */
    public double getDistance() {
        // Non-numeric text throws NumberFormatException here, whereas getRideTimeTillArrived
        // returns 0.
        return total_distance_travelled == null ? 0 : Double.parseDouble(total_distance_travelled);
    }

    /**
     * Return the total time of the task in milliseconds
     *
     * @return total time of the task in milliseconds
     */
    public long getRideTimeTillArrived() {
        try {
            // total_time is multiplied by 1000 and truncated, so "12.5" gives 12500. Unparseable
            // text gives 0.
            return total_time != null ? (long) (Double.parseDouble(total_time) * 1000) : 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Return the vertical of this task
     *
     * @return vertical of this task
     */
    public int getVertical() {
        // Unparseable or missing text falls to the Utils.toInt result or 0.
        return vertical == null ? 0 : Utils.toInt(vertical);
    }

    /**
     * Set if this task is linked or not
     *
     * @param status Linked Status
     */
    public void setLinkedLineStatus(int status) {
        this.linkedStatus = status;
    }

    /**
     * Return if this task is linked or not
     *
     * @return linkedStatus
     */
    public int getLinkedStatus() {
        return linkedStatus;
    }

    public int getLinkedLineStatus() {
        return linkedStatus;
    }

    /**
     * Return String relationship between related task
     *
     * @return String relationship between related task
     */
    public String getPickupDeliveryRelationship() {
        return pickup_delivery_relationship;
    }

    /**
     * Return the related job type of this task
     *
     * @return related job type of this task
     */
    public int getRelated_job_type() {
        return related_job_type;
    }

    /**
     * Return the related_job Count
     *
     * @return related_job Count
     */
    public int getRelated_job_count() {
        return related_job_count;
    }

    /**
     * Return if this task is routed or not
     *
     * @return {@code true} if this task is routed {@code false} otherwise
     */
    public boolean isRoutedTask() {
        // Only 1 counts as routed.
        return is_routed == 1;
    }

    public int getRelatedTaskText() {
        Constants.RelatedTaskType type = Constants.RelatedTaskType.getRelatedTaskTypeByValue(related_job_type);
        return type.resourceId;
    }

    /**
     * Return if this task has negative sub option or not
     *
     * @return {@code true} if this task has negative sub option {@code false} otherwise
     */
    public boolean isNegativeButtonEnable() {
        // ASSIGNED follows isDecline. In the editable states it is true when failed_btn is not on.
        // Otherwise it is true when cancel_btn is not on, which never holds for deliveries since
        // isCancelOption always returns true for them.
        if (this.getTaskStatus() == Constants.TaskStatus.ASSIGNED) {
            return this.isDecline();
        } else if (this.isEditable()) {
            return !this.isFailedOption();
        } else {
            return !this.isCancelOption();
        }
    }

    /**
     * Return the indexes of related job index
     *
     * @return indexes of related job index
     */
    public List<Integer> getRelated_job_indexes() {
        // May be null, for example after unparceling a task whose list was null.
        return related_job_indexes;
    }

    /**
     * Return driver job total(task cost)
     *
     * @return driver job total(task cost)
     */
    public String getDriverJobTotal() {
        return driver_job_total;
    }

    public void setDriver_job_total(String driver_job_total) {
        this.driver_job_total = driver_job_total;
    }

    public String getCustomerJobTotal() {
        return customer_job_total;
    }

    /**
     * Return Customer rating
     *
     * @return Customer rating
     */

    public Float getCustomer_rating() {
        return customer_rating;
    }

    public void setCustomerRating(Float customer_rating) {
        this.customer_rating = customer_rating;
    }

    public boolean isRatingAndCommentEnable() {
        // Needs both the task-level flag at 1 and the fleet-level setting. Missing fleet info
        // gives false.
        return fields != null && fields.get_is_rating_comment_enabled() == 1 && AppManager.getInstance().getFleetInfo() != null && AppManager.getInstance().getFleetInfo().isRatingAndCommentEnable();
    }

    public boolean hasInvoice(Context context) {
        // The invoicing module setting is checked first. When it is off, the task extras are not
        // read.
        if (AppManager.getInstance().isInVoicingModuleEnabled(context)) {
            return fields != null && fields.hasExtras() && fields.getExtras().hasInvoice();
        } else {
            return false;
        }
    }

    /**
     * Return auto arrival distance
     *
     * @return auto arrival distance
     */
    public int getAutoArrivalDistance() {
        AppOptionalField appOptionalField = getAppOptionalField("auto_arrival_distance");
        // -1 means no auto-arrival distance is configured for this task.
        return appOptionalField != null ? Utils.toInt(appOptionalField.getValue()) : -1;
    }

    public void setOtpVerified(int is_otp_generated) {
        this.is_otp_generated = is_otp_generated;
    }

    public boolean isOtpNotVerified() {
        // True when is_otp_generated is 1, the same field that setOtpVerified writes.
        return is_otp_generated == 1;
    }

    public ArrayList<String> getConnectedTask() {
        return connectedTask;
    }

    public void setConnectedTask(ArrayList<String> connectedTask) {
        this.connectedTask = connectedTask;
    }

    public int getIsReturnTask() {
        return is_return_task;

    }

    public void setIsReturnTask(int is_return_task) {
        this.is_return_task = is_return_task;
    }

    public String getUnique_order_id() {
        return unique_order_id;
    }

    public void setUnique_order_id(String unique_order_id) {
        this.unique_order_id = unique_order_id;
    }

    /**
     * @return payment method
     */
    public int getPayment_method() {
        return payment_method;
    }

    public int getIs_pickup_completed_before() {
        return is_pickup_completed_before;
    }

    /**
     * return total amount to be paid by customer
     *
     * @return total amount
     */
    public double getTotal_amount() {
        return total_amount;
    }

    public String getDelivery_instruction() {
        return delivery_instruction;
    }

    public String getLoaders_count() {
        return loaders_count;
    }

    public String getLandmark() {
        return landmark;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

}
