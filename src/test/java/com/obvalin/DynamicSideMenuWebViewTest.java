/*
 * Opens the web-page screen from Home's terms menu entry and checks two things: that it loads the
 * fleet's tnc_url into its WebView, read through the shadow's last loaded URL, and that it shows
 * the terms title in tvLabel.
 */
package com.obvalin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.obvalin.activities.DynamicSideMenuWebView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The web page Home opens (the fleet's terms) under its title. */
public class DynamicSideMenuWebViewTest extends AccountTestBase {

    @Test
    public void loadsTheGivenUrlUnderItsTitle() {
        DynamicSideMenuWebView activity = Robolectric.buildActivity(DynamicSideMenuWebView.class, openFromHome(R.id.tvMenuTerms)).setup().get();
        WebView webView = activity.findViewById(R.id.webViewInvoice);
        // The expected URL comes from the signed-in fleet's record, not a literal.
        assertEquals(fleet().get("tnc_url").getAsString(), shadowOf(webView).getLastLoadedUrl());
        assertEquals(activity.getString(R.string.home_menu_terms), text(activity, R.id.tvLabel));
    }
}
