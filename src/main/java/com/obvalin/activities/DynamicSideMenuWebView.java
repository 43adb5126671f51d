/*
 * Shows a web page whose title and URL come from the "header_webview" and "url_webview" intent
 * extras, with a shimmer placeholder while loading and swipe-to-reload. reloadWebView hides the
 * content and starts the shimmer, and the client's onPageFinished hides the shimmer and shows the
 * content again. Without extras the title is blank and an empty URL is loaded.
 */
package com.obvalin.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.obvalin.R;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

public class DynamicSideMenuWebView extends BaseActivity implements View.OnClickListener {

    private WebView webView;
    private SwipeRefreshLayout swipeContainer;
    private ShimmerFrameLayout shimmerFrameLayout;
    private final int iCloseMenu = R.id.llCloseMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_web_view);
        webView = findViewById(com.kwik.messenger.R.id.webViewInvoice);
        swipeContainer = findViewById(R.id.swipeContainer);
        shimmerFrameLayout = findViewById(R.id.shimmer_view_container);
        TextView tvLabel = findViewById(R.id.tvLabel);
        webView.getSettings().setJavaScriptEnabled(true);
        String header  = "";
        // Final so the refresh listener below can capture it.
        final String  url;
        if (getIntent().getExtras()!=null) {
             header = getIntent().getExtras().getString("header_webview");
            url = getIntent().getExtras().getString("url_webview");
        }
        else
        {
            url ="";
        }

        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                shimmerFrameLayout.setVisibility(View.GONE);
                swipeContainer.setVisibility(View.VISIBLE);
                // Stop the refreshing indicator
                swipeContainer.setRefreshing(false);
            }

            // Loads tapped links in this WebView itself. Returning true tells the WebView the URL
            // has already been handled.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Do not forget to return true.
                view.loadUrl(url);
                return true;
            }
        });

        tvLabel.setText(header);
        reloadWebView(url);
        // The close row is the only view routed to onClick.
        Utils.setOnClickListener(this, findViewById(R.id.llCloseMenu));

               // Each swipe reloads the URL from the intent, not the page the user navigated to
               // since.
               swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {

                            reloadWebView(url);


                        }
                    });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == iCloseMenu) {
            performBackAction();
        }
    }

    private void performBackAction() {
        // Always returns RESULT_OK, whether closed by back or by the close row.
        setResult(Activity.RESULT_OK);
        Transition.exit(this);
    }

    private void reloadWebView(final String url) {
        swipeContainer.setVisibility(View.GONE);
        shimmerFrameLayout.setVisibility(View.VISIBLE);
        shimmerFrameLayout.startShimmer();
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        performBackAction();
    }
}
