/*
 * Checks that the contact screen, opened from Home's menu, fills its phone, email and website rows
 * from the stub server's "contact_us" record, and that tapping each row starts the matching dial,
 * mail or browser intent. With the server stopped, it checks that the rows stay hidden and a
 * connection snackbar appears. The expected values are read back from server.state() rather than
 * written as literals, so the test follows whatever the seed holds.
 */
package com.obvalin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.obvalin.activities.ContactUsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The support contacts from the server, each opening its app. */
public class ContactUsActivityTest extends AccountTestBase {

    @Test
    public void rowsFromTheServerOpenDialerMailAndBrowser() {
        ContactUsActivity activity = Robolectric.buildActivity(ContactUsActivity.class, openFromHome(R.id.tvMenuContactUs)).setup().get();
        // The rows become visible only once the server's answer is bound, so the texts are
        // compared after tvCall shows.
        waitFor(() -> activity.findViewById(R.id.tvCall).getVisibility() == View.VISIBLE, "the contact rows");
        JsonObject contact = server.state().getAsJsonObject("contact_us");
        String phone = contact.get("kwikster_phone_no").getAsString();
        String email = contact.get("email").getAsString();
        String web = contact.get("website").getAsString();
        assertEquals(phone, text(activity, R.id.tvCall));
        assertEquals(email, text(activity, R.id.tvEmail));
        assertEquals(web, text(activity, R.id.tvWeb));

        // The dial and mail URIs are the raw value behind a scheme, e.g. "tel:" + phone, while the
        // website is passed as it stands.
        assertOpens(activity, R.id.tvCall, Intent.ACTION_DIAL, "tel:" + phone);
        assertOpens(activity, R.id.tvEmail, Intent.ACTION_SENDTO, "mailto:" + email);
        assertOpens(activity, R.id.tvWeb, Intent.ACTION_VIEW, web);
    }

    @Test
    public void rowsStayHiddenWhenTheServerCannotBeReached() {
        Intent intent = openFromHome(R.id.tvMenuContactUs);
        // The intent is built while the server is still up, and the server is stopped just before
        // the activity starts, so only the screen's own request meets the dead server.
        server.stop();
        ContactUsActivity activity = Robolectric.buildActivity(ContactUsActivity.class, intent).setup().get();
        waitFor(() -> snackbar(activity) != null, "the failure message");
        assertEquals(activity.getString(R.string.not_connected_to_internet_text), snackbar(activity));
        for (int id : new int[]{R.id.tvCall, R.id.tvEmail, R.id.tvWeb}) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
    }

    /**
     * performClick runs the listener synchronously, so getNextStartedActivity returns the intent
     * this tap started; a tap that started nothing gives null and fails on getAction.
     */
    private static void assertOpens(ContactUsActivity activity, int row, String action, String uri) {
        activity.findViewById(row).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        assertEquals(uri, intent.getDataString());
    }
}
