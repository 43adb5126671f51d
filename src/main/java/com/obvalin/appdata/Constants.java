/*
 * Groups the app's fixed code tables as enums nested in one interface, so any class can reach them
 * and any class implementing it sees them by their short names. Most enums pair a server code with
 * string, color or drawable resources. Their lookup methods scan values() and fall back to a
 * default entry when no code matches, so an unknown code never yields null.
 */
package com.obvalin.appdata;

import com.obvalin.R;

/**
 * App-wide constant sets. An interface (OTPActivity implements it), so it holds only nested types;
 * none may be named like a type a class implementing it imports (Task, Status, Call, Log, Utils ...).
 */
public interface Constants {

    /**
     * Task status; value = the job_status code the server sends.
     */
    enum TaskStatus {
        /**
         * Each entry takes, in order: server code, color, passive label (the status), active label
         * (the action), taxi-mode action label, selected marker and plain marker. Several entries
         * share labels or markers: ACKNOWLEDGED reuses the accepted taxi label and markers,
         * PARTIAL the successful markers, and DECLINED, CANCELED and INCIDENT the failed markers.
         */
        NONE(0, R.color.status_none, R.string.status_none, R.string.action_none, R.string.taxi_action_none,
                R.drawable.marker_none_selected, R.drawable.marker_none),
        ASSIGNED(1, R.color.status_assigned, R.string.status_assigned, R.string.action_assign, R.string.taxi_action_assign,
                R.drawable.marker_assigned_selected, R.drawable.marker_assigned),
        ACCEPTED(2, R.color.status_accepted, R.string.status_accepted, R.string.action_accept, R.string.taxi_action_accept,
                R.drawable.marker_accepted_selected, R.drawable.marker_accepted),
        ACKNOWLEDGED(3, R.color.status_acknowledged, R.string.status_acknowledged, R.string.action_acknowledge, R.string.taxi_action_accept,
                R.drawable.marker_accepted_selected, R.drawable.marker_accepted),
        STARTED(4, R.color.status_started, R.string.status_started, R.string.action_start, R.string.taxi_action_start,
                R.drawable.marker_started_selected, R.drawable.marker_started),
        ARRIVED(5, R.color.status_arrived, R.string.status_arrived, R.string.action_arrive, R.string.taxi_action_arrive,
                R.drawable.marker_arrived_selected, R.drawable.marker_arrived),
        SUCCESSFUL(6, R.color.status_successful, R.string.status_successful, R.string.action_complete, R.string.taxi_action_complete,
                R.drawable.marker_successful_selected, R.drawable.marker_successful),
        FAILED(7, R.color.status_failed, R.string.status_failed, R.string.action_fail, R.string.taxi_action_fail,
                R.drawable.marker_failed_selected, R.drawable.marker_failed),
        PARTIAL(8, R.color.status_partial, R.string.status_partial, R.string.action_partial, R.string.taxi_action_none,
                R.drawable.marker_successful_selected, R.drawable.marker_successful),
        DECLINED(9, R.color.status_declined, R.string.status_declined, R.string.action_decline, R.string.taxi_action_decline,
                R.drawable.marker_failed_selected, R.drawable.marker_failed),
        CANCELED(10, R.color.status_canceled, R.string.status_canceled, R.string.action_cancel, R.string.taxi_action_cancel,
                R.drawable.marker_failed_selected, R.drawable.marker_failed),
        INCIDENT(11, R.color.status_incident, R.string.status_incident, R.string.action_incident, R.string.taxi_action_none,
                R.drawable.marker_failed_selected, R.drawable.marker_failed);

        /**
         * Codes run from 0 to 11 in declaration order, so value matches the ordinal here; lookups
         * still compare value, so reordering entries would not change what a code maps to.
         */
        public final int value;
        public final int colorResourceId;
        public final int passiveResourceId;
        public final int activeResourceId;
        public final int taxiResourceId;
        public final int selectedMarkerResourceId;
        public final int markerResourceId;

        TaskStatus(int value, int colorResourceId, int passiveResourceId, int activeResourceId, int taxiResourceId,
                   int selectedMarkerResourceId, int markerResourceId) {
            this.value = value;
            this.colorResourceId = colorResourceId;
            this.passiveResourceId = passiveResourceId;
            this.activeResourceId = activeResourceId;
            this.taxiResourceId = taxiResourceId;
            this.selectedMarkerResourceId = selectedMarkerResourceId;
            this.markerResourceId = markerResourceId;
        }

        /**
         * Linear scan over the twelve entries. For example, 5 returns ARRIVED, while 12 or a
         * negative code returns NONE, the same as code 0, so callers can't tell an unknown code
         * from an unset one.
         */
        public static TaskStatus getTaskStatusByValue(int value) {
            for (TaskStatus status : values()) {
                if (status.value == value) return status;
            }
            return NONE;
        }
    }

    /**
     * Task type; value = the job_type code the server sends.
     */
    enum TaskType {
        /**
         * Same scheme as TaskStatus, with a server code plus a label: getTaskByValue(3) gives
         * APPOINTMENT, and any code outside 0 to 4 gives NONE.
         */
        NONE(0, R.string.task_type_none),
        PICK_UP(1, R.string.task_type_pick_up),
        DELIVERY(2, R.string.task_type_delivery),
        APPOINTMENT(3, R.string.task_type_appointment),
        MOBILE_WORKFORCE(4, R.string.task_type_mobile_workforce);

        public final int value;
        public final int resourceId;

        TaskType(int value, int resourceId) {
            this.value = value;
            this.resourceId = resourceId;
        }

        public static TaskType getTaskByValue(int value) {
            for (TaskType type : values()) {
                if (type.value == value) return type;
            }
            return NONE;
        }
    }

    /**
     * Place of a task in a chain of linked tasks; 0 (never set) is a middle task.
     */
    enum TASK_LINKING_STATUS {
        /**
         * The fallback is MIDDLE_TASK, so code 0 and any unknown code such as 7 both read as a
         * middle task.
         */
        MIDDLE_TASK(0),
        ONLY_TASK(1),
        FIRST_TASK(2),
        LAST_TASK(3);

        public final int status;

        TASK_LINKING_STATUS(int status) {
            this.status = status;
        }

        public static TASK_LINKING_STATUS getLinkingSatusByValue(int status) {
            for (TASK_LINKING_STATUS linkingStatus : values()) {
                if (linkingStatus.status == status) return linkingStatus;
            }
            return MIDDLE_TASK;
        }
    }

    enum StateChange {
        NETWORK_STATE_CHANGED
    }

    /**
     * Files written under the app data dir (FileWriterTask).
     */
    enum FileType {
        /**
         * A log goes to a file ending in .txt inside a directory named Logs.
         */
        LOG(".txt", "Logs");

        public String extension;
        public String directory;

        FileType(String extension, String directory) {
            this.extension = extension;
            this.directory = directory;
        }
    }

    enum AppStatus {
        IN_FOREGROUND,
        IN_BACKGROUND
    }

    enum ActionEvent {
        UPDATING,
        SUCCESSFUL,
        FAILED
    }

    /**
     * Home list sorting; code = Filters.getTaskSorting().
     */
    enum TaskSortingFilter {
        DEFAULT(0);

        public int code;

        TaskSortingFilter(int code) {
            this.code = code;
        }
    }

    /**
     * Relation of a task's related tasks; value = related_job_type from the server.
     */
    enum RelatedTaskType {
        /**
         * getRelatedTaskTypeByValue falls back to NONE, labelled with the plain related-tasks
         * string, for any code other than 1 or 2.
         */
        NONE(0, R.string.related_tasks),
        PICKUP_AND_DELIVERY(1, R.string.related_pickup_and_delivery),
        ROUTE(2, R.string.related_route);

        public final int value;
        public int resourceId;

        RelatedTaskType(int value, int resourceId) {
            this.value = value;
            this.resourceId = resourceId;
        }

        public static RelatedTaskType getRelatedTaskTypeByValue(int value) {
            for (RelatedTaskType type : values()) {
                if (type.value == value) return type;
            }
            return NONE;
        }
    }
}
