/*
 * Each test signs in as a different seeded account, set up to send LoginDataParser down one
 * branch, and follows the started intents with next() to the screen that branch should reach. Some
 * tests then act on that screen and check that the stub fleet record changed: terms_and_conditions
 * goes from 0 to 1 once the terms are accepted, and checker_authorization reads 1 after
 * authorizing. The failure case stops the server before authorizing and checks that the app stays
 * on the screen.
 */
package com.obvalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.obvalin.activities.AuthorizationActivity;
import com.obvalin.activities.BackgroundCheckActivity;
import com.obvalin.activities.StripeActivity;
import com.obvalin.activities.TaxiActivity;
import com.obvalin.activities.VerificationActivity;
import com.obvalin.model.Task;

import org.junit.Test;

/** Each branch LoginDataParser takes after a sign-in reaches its screen (Home: SignInTest, OTP: OTPActivityTest). */
public class LoginRoutingTest extends SignInTestBase {

    @Test
    public void optionalUpdateCanBePostponed() {
        LauncherActivity launcher = signIn("update1", "secret8");
        AlertDialog popup = dialog();
        assertEquals("A new version of the app is available.", message(popup));
        // The negative button postpones the update, and routing continues to Home.
        press(popup, DialogInterface.BUTTON_NEGATIVE);
        next(launcher, HomeActivity.class);
    }

    @Test
    public void forcedUpdateOnlyOpensTheAppPage() {
        LauncherActivity launcher = signIn("update2", "secret9");
        AlertDialog popup = dialog();
        // A forced update hides the negative button, so the dialog offers no way past it.
        assertEquals(View.GONE, popup.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        press(popup, DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The positive button opens the app page as a VIEW intent and starts nothing after it, so
        // the user is not routed on.
        assertEquals("https://www.example.com/app", store.getDataString());
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void acceptedTermsReachTheServerThenRoutingGoesOn() {
        LauncherActivity launcher = signIn("terms1", "secret5");
        // The flag is read before acceptance, showing it is the dialog's OK that changes it.
        assertEquals(0, fleet("terms1").get("terms_and_conditions").getAsInt());
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        next(launcher, HomeActivity.class);
        assertEquals(1, fleet("terms1").get("terms_and_conditions").getAsInt());
    }

    @Test
    public void registrationUnderReviewShowsVerification() {
        VerificationActivity verification = open(VerificationActivity.class, next(signIn("pending1", "secret3"), VerificationActivity.class));
        assertEquals(verification.getString(R.string.verification_pending), text(verification, R.id.tvRegistrationStatus));
    }

    private AuthorizationActivity openAuthorization() {
        BackgroundCheckActivity check = open(BackgroundCheckActivity.class, next(signIn("checkr1", "secret4"), BackgroundCheckActivity.class));
        check.findViewById(R.id.btnContinue).performClick();
        // Continue on the background-check screen leads to the authorization screen, which is
        // opened from the intent the check screen started.
        return open(AuthorizationActivity.class, next(check, AuthorizationActivity.class));
    }

    @Test
    public void backgroundCheckAuthorizedThenRoutingGoesOn() {
        AuthorizationActivity authorization = openAuthorization();
        authorization.findViewById(R.id.btnAuthorize).performClick();
        next(authorization, HomeActivity.class);
        assertEquals(1, fleet("checkr1").get("checker_authorization").getAsInt());
    }

    @Test
    public void failedAuthorizationShowsItsMessageAndStays() {
        AuthorizationActivity authorization = openAuthorization();
        // Stopping the server makes the authorize request fail, and the dialog then carries the
        // no-connection text.
        server.stop();
        authorization.findViewById(R.id.btnAuthorize).performClick();
        AlertDialog dialog = dialog();
        assertEquals(authorization.getString(R.string.not_connected_to_internet_text), message(dialog));
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertNull(shadowOf(authorization).getNextStartedActivity());
        // After OK, the screen neither starts another activity nor finishes.
        assertFalse(authorization.isFinishing());
    }

    @Test
    public void stripeSkipGoesHomeAndIsRemembered() {
        StripeActivity stripe = open(StripeActivity.class, next(signIn("stripe1", "secret6"), StripeActivity.class));
        stripe.findViewById(R.id.btnSkip).performClick();
        next(stripe, HomeActivity.class);
        // A second sign-in goes straight to Home, so the skip is kept between sign-ins; where it
        // is kept is not checked.
        next(signIn("stripe1", "secret6"), HomeActivity.class);
    }

    @Test
    public void rideInProgressOpensTheTaxiScreen() {
        Intent taxi = next(signIn("taxi1", "secret7"), TaxiActivity.class);
        // The taxi screen receives the task in progress as a Parcelable extra keyed by Task's
        // class name, and opening it checks that it starts from that intent.
        assertEquals("1070", taxi.<Task>getParcelableExtra(Task.class.getName()).getJob_id());
        open(TaxiActivity.class, taxi);
    }
}
