/*
 * Signs in as taxi1 and drives the ride in progress to its end against the stub server. The
 * sign-in intent must open TaxiActivity. The positive button is pressed twice: off duty it only
 * shows a snackbar and starts nothing; on duty, the server's task 1070 must reach status 6 and the
 * invoice screen must load that task's invoice_html. Back from the invoice must start HomeActivity
 * with CLEAR_TASK. The intent sits in a one-element array so the polling lambda can store into it,
 * since a lambda may capture only effectively final locals.
 */
package com.obvalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.obvalin.activities.RideCompletedWebView;
import com.obvalin.activities.TaxiActivity;
import com.obvalin.appdata.AppManager;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * taxi1's ride in progress opens at sign-in; it ends only while on duty, its invoice shows and
 * back from the invoice goes Home.
 */
public class TaxiActivityTest extends TasksTestBase {

    @Test
    public void aRideRunsToItsEndShowsTheInvoiceAndBackGoesHome() {
        Intent[] next = {signIn("taxi1", "secret7")};
        assertEquals(TaxiActivity.class.getName(), next[0].getComponent().getClassName());
        TaxiActivity taxi = Robolectric.buildActivity(TaxiActivity.class, next[0]).setup().get();

        // off duty the ride stays as it is
        AppManager.getInstance().setFleetStatus(taxi, false);
        click(taxi.findViewById(R.id.btnPositive));
        assertEquals(taxi.getString(R.string.switch_to_on_duty), snackbar(taxi));
        assertNull(shadowOf(taxi).getNextStartedActivity());

        AppManager.getInstance().setFleetStatus(taxi, true);
        click(taxi.findViewById(R.id.btnPositive));
        waitFor(() -> (next[0] = shadowOf(taxi).getNextStartedActivity()) != null, "the invoice");
        // Status 6 maps to TaskStatus.SUCCESSFUL (see ConstantsTest); it is read from the server's
        // state, not from the app's copy of the task.
        assertEquals(6, ride().get("job_status").getAsInt());
        RideCompletedWebView invoice = Robolectric.buildActivity(RideCompletedWebView.class, next[0]).setup().get();
        // Robolectric's WebView shadow records the last loadDataWithBaseURL call, and its data
        // must equal the server's invoice_html exactly.
        String html = shadowOf((WebView) invoice.findViewById(R.id.webViewInvoice)).getLastLoadDataWithBaseURL().data;
        assertEquals(ride().getAsJsonObject("fields").getAsJsonObject("extras").get("invoice_html").getAsString(), html);

        invoice.onBackPressed();
        Intent home = shadowOf(invoice).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The flag is tested by bit mask because other flags may also be set on the intent.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    /**
     * Scans the server's task list on every call, so each assertion sees the current server state;
     * the test fails when job 1070 is absent.
     */
    private com.google.gson.JsonObject ride() {
        for (com.google.gson.JsonElement t : server.state().getAsJsonArray("tasks")) {
            if (t.getAsJsonObject().get("job_id").getAsInt() == 1070) return t.getAsJsonObject();
        }
        throw new AssertionError("no ride");
    }
}
