/*
 * Drives the profile screen against the test server. The screen is opened from the home menu and
 * switched to edit mode once the team list has loaded. A saved name must reach the server along
 * with a rotated access token that is also stored locally. Each invalid entry must be refused
 * without a request, checked by comparing the server's fleet record before and after. A status set
 * in the sign-up details screen must come back in the profile's result, and a picked gallery image
 * must be uploaded.
 */
package com.obvalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.obvalin.activities.ProfileActivity;
import com.obvalin.activities.VerificationActivity;
import com.obvalin.appdata.Dependencies;
import com.obvalin.model.AppNotification;
import com.obvalin.model.FleetInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/** Editing the profile and its picture through the server. */
public class ProfileActivityTest extends AccountTestBase {

    private ProfileActivity openInEditMode() {
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, openFromHome(R.id.tvMenuProfile)).setup().get();
        // Waits for the team list to load so the edit starts from a fully loaded form.
        waitFor(() -> text(activity, R.id.metTeam).equals("North"), "the team list");
        activity.findViewById(R.id.llEdit).performClick();
        return activity;
    }

    @Test
    public void savedNameReachesTheServerAndTheNewTokenIsStored() {
        ProfileActivity activity = openInEditMode();
        String oldToken = Dependencies.getAccessToken(context);
        ((EditText) activity.findViewById(R.id.metName)).setText("Dana Q Driver");
        activity.findViewById(R.id.btnDoneEditing).performClick();
        // Polls until the server holds the new name and the locally stored token equals the one
        // the server now has.
        waitFor(() -> "Dana Q Driver".equals(fleet().get("name").getAsString())
                && fleet().get("access_token").getAsString().equals(Dependencies.getAccessToken(context)), "the saved profile");
        // Saving the profile issued a different access token.
        assertNotEquals(oldToken, Dependencies.getAccessToken(context));
        assertEquals("Dana Q Driver", text(activity, R.id.metName));
    }

    @Test
    public void eachInvalidEntryIsRefusedWithItsMessage() {
        ProfileActivity activity = openInEditMode();
        JsonObject before = fleet();
        EditText phone = activity.findViewById(R.id.metPhone);

        phone.setText("+1550123456");
        activity.findViewById(R.id.btnDoneEditing).performClick();
        // This number is refused with a snackbar rather than a field error.
        assertEquals(activity.getString(R.string.pls_enter_zero), snackbar(activity));

        phone.setText("+12345");
        activity.findViewById(R.id.btnDoneEditing).performClick();
        // A number this short is refused through an error on the phone field.
        assertEquals(activity.getString(R.string.invalid_phone_number), String.valueOf(phone.getError()));

        // Restores the valid phone so the following saves get as far as the password checks.
        phone.setText(before.get("phone").getAsString());
        // The password cases are: five characters (too short), a mismatched retype, and a new
        // password equal to the current "secret1".
        assertPasswordRefused(activity, "abc12", "abc12", R.string.password_too_short);
        assertPasswordRefused(activity, "secret22", "secret23", R.string.password_not_match);
        assertPasswordRefused(activity, "secret1", "secret1", R.string.use_another_password);
        // An unchanged fleet record shows none of the six attempts reached the server.
        assertEquals("nothing was sent", before, fleet());
    }

    private static void assertPasswordRefused(ProfileActivity activity, String newPassword, String retyped, int message) {
        ((EditText) activity.findViewById(R.id.metPassword)).setText("secret1");
        ((EditText) activity.findViewById(R.id.metNewPassword)).setText(newPassword);
        // The current password is always "secret1", and each error is read from the retype field.
        EditText retype = activity.findViewById(R.id.metRetypePassword);
        retype.setText(retyped);
        activity.findViewById(R.id.btnDoneEditing).performClick();
        assertEquals(activity.getString(message), String.valueOf(retype.getError()));
    }

    @Test
    public void aStatusPushedOnTheSignupDetailsGoesBackWithTheProfile() {
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, openFromHome(R.id.tvMenuProfile)).setup().get();
        activity.findViewById(R.id.rlSignupdetails).performClick();
        // the last screen started is the signup details once the server has answered
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null && VerificationActivity.class.getName()
                .equals(shadowOf(activity).peekNextStartedActivityForResult().intent.getComponent().getClassName()), "the signup details");
        // Takes the started intent off the queue so its extras can be passed on.
        ShadowActivity.IntentForResult details = shadowOf(activity).getNextStartedActivityForResult();
        // the system hands the next screen a copy of the extras, not the profile's own objects
        Parcel parcel = Parcel.obtain();
        // Writing the intent to the parcel and reading it back from position 0 gives a separate
        // Intent with freshly built extras.
        details.intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        VerificationActivity verification = Robolectric.buildActivity(VerificationActivity.class, Intent.CREATOR.createFromParcel(parcel)).setup().get();
        // Simulates a flag 15 notification setting registration_status to 3. Gson's default
        // lenient parsing accepts the single-quoted JSON.
        verification.updateRegistrationStatus(new Gson().fromJson("{'flag':15,'registration_status':3}", AppNotification.class));
        shadowOf(Looper.getMainLooper()).idle();

        // Delivers the details screen's result code and intent to the profile as if that screen
        // had finished.
        shadowOf(activity).receiveResult(details.intent, shadowOf(verification).getResultCode(), shadowOf(verification).getResultIntent());
        // Going back sets the profile's own result, whose FleetInfo must carry the status set in
        // the details screen.
        activity.onBackPressed();
        FleetInfo returned = shadowOf(activity).getResultIntent().getParcelableExtra(FleetInfo.class.getName());
        assertEquals(3, returned.getRegistration_status());
    }

    @Test
    public void pictureFromTheGalleryIsUploaded() throws Exception {
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, openFromHome(R.id.tvMenuProfile)).setup().get();
        activity.findViewById(R.id.profileRl).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals(302, pick.requestCode);

        File png = tmp.newFile("picked.png");
        // A 40×30 red PNG written to a temp file stands in for the picked image, returned as a
        // RESULT_OK file URI.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The upload runs asynchronously, so the test polls until the server has recorded exactly
        // one.
        waitFor(() -> server.state().getAsJsonArray("uploads").size() == 1, "the upload");
        JsonObject upload = server.state().getAsJsonArray("uploads").get(0).getAsJsonObject();
        // The upload is filed under fleet 101, and its URL becomes that fleet's fleet_image.
        assertEquals("101", upload.get("fleet_id").getAsString());
        assertEquals(upload.get("url").getAsString(), fleet().get("fleet_image").getAsString());
        assertTrue(new File(upload.get("file").getAsString()).length() > 0);
    }
}
