/*
 * Builds a two-button AppCompat dialog once from a Builder and reports which button was pressed to
 * a single listener. The caller's purpose code goes with each report, so one listener can tell
 * several questions apart. The dialog can't be cancelled, so every close goes through one of the
 * two buttons; when no listener is set, the buttons just close it.
 */
package com.obvalin.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.obvalin.R;
import com.obvalin.appdata.Restring;

/**
 * A question with a positive and a negative button (OK / Cancel unless set); each tells the
 * listener, with the dialog's purpose.
 */
public class OptionsDialog {

    private final Activity activity;
    private final androidx.appcompat.app.AlertDialog dialog;

    private OptionsDialog(final Builder builder) {
        activity = builder.activity;
        // Zero means the label was not set: the positive button falls back to dialog_ok and the
        // negative one to cancel_text.
        int positive = builder.positiveButton != 0 ? builder.positiveButton : R.string.dialog_ok;
        int negative = builder.negativeButton != 0 ? builder.negativeButton : R.string.cancel_text;
        dialog = new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setTitle(builder.title)
                .setMessage(builder.message)
                .setCancelable(false)
                .setPositiveButton(Restring.getString(activity, positive), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (builder.listener != null) {
                            // Both callbacks pass a null bundle; the purpose is 0 when the builder
                            // never set it.
                            builder.listener.performPositiveAction(builder.purpose, null);
                        }
                    }
                })
                .setNegativeButton(Restring.getString(activity, negative), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (builder.listener != null) {
                            builder.listener.performNegativeAction(builder.purpose, null);
                        }
                    }
                })
                .create();
    }

    public void show() {
        // Skipped for a finishing activity, where showing a window would fail; the call is then
        // silently dropped.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    public interface Listener {
        void performPositiveAction(int purpose, Bundle bundle);

        void performNegativeAction(int purpose, Bundle bundle);
    }

    public static class Builder {

        private final Activity activity;
        private int purpose;
        private String title;
        private String message;
        private int positiveButton;
        private int negativeButton;
        private Listener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * The purpose is handed back unchanged to the listener, so the caller can tell which
         * question was answered.
         */
        public Builder purpose(int purpose) {
            this.purpose = purpose;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        /**
         * Resolves the text at once through the builder's activity; both message calls write the
         * same field, so the later call wins.
         */
        public Builder message(int stringResId) {
            this.message = Restring.getString(activity, stringResId);
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        /**
         * Takes a string resource id, not text; the label is looked up only when build() runs.
         */
        public Builder positiveButton(int stringResId) {
            this.positiveButton = stringResId;
            return this;
        }

        public Builder negativeButton(int stringResId) {
            this.negativeButton = stringResId;
            return this;
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public OptionsDialog build() {
            return new OptionsDialog(this);
        }
    }
}
