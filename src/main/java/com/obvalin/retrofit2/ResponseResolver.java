/*
 * Retrofit callback that reduces each answer to success or failure. Construction can show a modal
 * "please wait" dialog, and each answer first dismisses it. A successful HTTP body is read as a
 * CommonResponse and reaches success only when its status equals ACTION_COMPLETE. Other statuses,
 * HTTP errors and network failures go through fail, which shows a snackbar when there is a message
 * and a usable activity, then calls failure with an APIError.
 */
package com.obvalin.retrofit2;

import android.app.Activity;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.obvalin.R;
import com.obvalin.appdata.Codes;
import com.obvalin.appdata.Restring;
import com.obvalin.utility.Log;
import com.obvalin.utility.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback of every call: a loader while it runs (when asked), success() for status 200,
 * failure() with the message shown to the user for anything else.
 */
public abstract class ResponseResolver<T> implements Callback<T> {

    private static final String TAG = ResponseResolver.class.getSimpleName();

    private final Activity activity;
    private AlertDialog loader;

    /**
     * Boolean.TRUE.equals treats a null showLoader or cancellable as false. No loader is built for
     * a null, finishing or destroyed activity.
     */
    public ResponseResolver(Activity activity, Boolean showLoader, Boolean cancellable) {
        this.activity = activity;
        if (Boolean.TRUE.equals(showLoader) && isUsable()) {
            showLoader(Boolean.TRUE.equals(cancellable));
        }
    }

    protected abstract void success(T t);

    protected abstract void failure(APIError error);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        dismissLoader();
        T body = response.body();
        if (response.isSuccessful() && body != null) {
            // Assumes every call using this callback returns a CommonResponse body.
            CommonResponse commonResponse = (CommonResponse) body;
            if (commonResponse.getStatus() == Codes.StatusCode.ACTION_COMPLETE.getStatusCode()) {
                success(body);
            } else {
                fail(commonResponse.getStatus(), commonResponse.getMessage());
            }
        } else {
            // An error answer usually still carries {"status", "message"}.
            int status = response.code();
            String message = response.message();
            try {
                // The JSON's status and message override the HTTP code and phrase. If errorBody is
                // null or unreadable, the HTTP values stay. Example: a 401 whose body is
                // {"status":101,"message":"Session expired"} fails with 101 and that message.
                JsonObject error = BaseResponse.GSON.fromJson(response.errorBody().string(), JsonObject.class);
                if (error.has("status")) status = error.get("status").getAsInt();
                if (error.has("message")) message = error.get("message").getAsString();
            } catch (Exception e) {
                Log.e(TAG, "unreadable error body: " + e.getMessage());
            }
            fail(status, message);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        dismissLoader();
        Log.e(TAG, "network failure: " + t);
        // Without an activity the raw exception text is passed on; otherwise the localized
        // no-internet text is used.
        String message = activity == null ? t.getMessage()
                : Restring.getString(activity, R.string.not_connected_to_internet_text);
        fail(APIError.NETWORK_ERROR, message);
    }

    private void fail(int status, String message) {
        if (message != null && !message.isEmpty() && isUsable()) {
            Utils.snackBar(activity, message);
        }
        failure(new APIError(status, message));
    }

    /**
     * Guards each dialog and snackbar call, because the activity may be gone by the time the
     * callback runs.
     */
    private boolean isUsable() {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    private void showLoader(boolean cancellable) {
        int padding = (int) (24 * activity.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(activity);
        layout.setPadding(padding, padding, padding, padding);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.addView(new ProgressBar(activity));
        TextView text = new TextView(activity);
        text.setPadding(padding, 0, 0, 0);
        text.setText(Restring.getString(activity, R.string.please_wait_text));
        layout.addView(text);
        loader = new AlertDialog.Builder(activity)
                .setView(layout)
                .setCancelable(cancellable)
                .create();
        loader.setCanceledOnTouchOutside(false);
        loader.show();
    }

    private void dismissLoader() {
        if (loader != null && loader.isShowing() && isUsable()) {
            loader.dismiss();
        }
        // Cleared even when the dialog wasn't dismissed, so a later callback never touches it
        // again.
        loader = null;
    }
}
