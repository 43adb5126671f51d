/*
 * Shows a web page of terms inside a non-cancelable dialog whose only button reports agreement to
 * a listener. The builder supplies the URL, button label and listener. build() creates the
 * WebView, starts loading the page and creates the dialog at once, and show() displays it later.
 */
package com.obvalin.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvalin.R;
import com.obvalin.appdata.Restring;

/**
 * Shows the terms page in a WebView; the agree button tells the listener. It can't be dismissed
 * otherwise.
 */
public class TermsConditionDialog {

    private final Activity activity;
    private final androidx.appcompat.app.AlertDialog dialog;

    private TermsConditionDialog(final Builder builder) {
        activity = builder.activity;
        WebView webView = new WebView(activity);
        // A plain WebViewClient keeps clicked links loading inside this view instead of handing
        // them to a browser.
        webView.setWebViewClient(new WebViewClient());
        // Converts 400 dp to pixels: density 2.0 gives 800 px and 1.5 gives 600 px, and the cast
        // drops any fraction.
        int height = (int) (400 * activity.getResources().getDisplayMetrics().density);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        // Without a URL the view stays blank, but the dialog still works.
        if (builder.termUrl != null) {
            webView.loadUrl(builder.termUrl);
        }
        int button = builder.button != 0 ? builder.button : R.string.dialog_ok;
        dialog = new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setView(webView)
                .setCancelable(false)
                .setPositiveButton(Restring.getString(activity, button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (builder.listener != null) {
                            // The purpose is always 0 and the bundle null, since this dialog has
                            // one use.
                            builder.listener.performPostAlertAction(0, null);
                        }
                    }
                })
                .create();
    }

    public void show() {
        // Does nothing once the activity is finishing.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    public interface Listener {
        void performPostAlertAction(int purpose, Bundle bundle);
    }

    public static class Builder {

        private final Activity activity;
        private int button;
        private String termUrl;
        private Listener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder button(int stringResId) {
            this.button = stringResId;
            return this;
        }

        public Builder termUrl(String termUrl) {
            this.termUrl = termUrl;
            return this;
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public TermsConditionDialog build() {
            return new TermsConditionDialog(this);
        }
    }
}
