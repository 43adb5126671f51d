/*
 * Wraps an AppCompat alert dialog built once from a Builder. The builder collects purpose, title,
 * message, button label and listener, and build() creates the dialog at once. Pressing the only
 * button reports the purpose to the listener, so one listener can serve several alerts.
 */
package com.obvalin.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.obvalin.R;
import com.obvalin.appdata.Restring;

/**
 * A message with one button; the button tells the listener, with the dialog's purpose.
 */
public class AlertDialog {

    private final Activity activity;
    private final androidx.appcompat.app.AlertDialog dialog;

    private AlertDialog(final Builder builder) {
        activity = builder.activity;
        // A button id of 0 means unset, so the label falls back to dialog_ok.
        int button = builder.button != 0 ? builder.button : R.string.dialog_ok;
        // The dialog can't be cancelled, so back presses and outside taps don't close it and the
        // button is the only way out.
        dialog = new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setTitle(builder.title)
                .setMessage(builder.message)
                .setCancelable(false)
                .setPositiveButton(Restring.getString(activity, button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (builder.listener != null) {
                            // The bundle is always null here, so listeners can rely only on the
                            // purpose.
                            builder.listener.performPostAlertAction(builder.purpose, null);
                        }
                    }
                })
                .create();
    }

    public void show() {
        // Showing a dialog for a finishing activity fails with a window error, so the call does
        // nothing then.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    public interface Listener {
        void performPostAlertAction(int purpose, Bundle bundle);
    }

    public static class Builder {

        private final Activity activity;
        private int purpose;
        private String title;
        private String message;
        private int button;
        private Listener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder purpose(int purpose) {
            this.purpose = purpose;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder button(int stringResId) {
            this.button = stringResId;
            return this;
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public AlertDialog build() {
            return new AlertDialog(this);
        }
    }
}
