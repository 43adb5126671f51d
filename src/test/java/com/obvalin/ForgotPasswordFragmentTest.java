/*
 * Drives the forgot-password form that opens from the sign-in screen. openForgotPassword types a
 * username into the sign-in email field and taps the link. assertAnsweredThenBackToSignIn submits,
 * reads the server's dialog and checks that OK swaps the form back for sign-in. The email case
 * checks that the typed address carries over; the phone case first picks a dial code from the
 * country list; the last test checks that each kind of bad input is stopped before any request.
 */
package com.obvalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Forgot password from the sign-in screen, by email or by phone. */
public class ForgotPasswordFragmentTest extends SignInTestBase {

    /** The sign-in screen with the username typed and the forgot-password link tapped. */
    private LauncherActivity openForgotPassword(String username) {
        LauncherActivity launcher = launcher();
        type(launcher, R.id.etEmail, username);
        launcher.findViewById(R.id.tvForgotPassword).performClick();
        // The form counts as open once btnSubmit exists in the view tree.
        waitFor(() -> launcher.findViewById(R.id.btnSubmit) != null, "the forgot-password form");
        return launcher;
    }

    /** The server's message in a dialog whose OK leads back to the sign-in form. */
    private void assertAnsweredThenBackToSignIn(LauncherActivity launcher, String expected) {
        launcher.findViewById(R.id.btnSubmit).performClick();
        AlertDialog dialog = dialog();
        assertEquals(expected, message(dialog));
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // The swap back is complete only when btnSignIn is present and btnSubmit is gone, so the
        // test waits on both.
        waitFor(() -> launcher.findViewById(R.id.btnSignIn) != null && launcher.findViewById(R.id.btnSubmit) == null, "the sign-in form");
    }

    @Test
    public void byEmailPrefilledFromTheSignInForm() {
        LauncherActivity launcher = openForgotPassword("driver1@example.com");
        assertEquals("driver1@example.com", text(launcher, R.id.etEmail));
        assertAnsweredThenBackToSignIn(launcher, "Instructions to reset your password were sent to driver1@example.com.");
    }

    @Test
    public void byPhoneWithTheDialCodePickedFromTheCountryList() {
        LauncherActivity launcher = openForgotPassword("driver1");
        // A username that is not an email leaves the form's email field empty.
        assertEquals("", text(launcher, R.id.etEmail));
        launcher.findViewById(R.id.tvCountryCode).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The country picker is the latest dialog, and its rows are scanned by label until "United
        // States (+1)" is found; a missing label would run past the end and throw.
        ListView countries = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int row = 0;
        while (!countries.getItemAtPosition(row).equals("United States (+1)")) row++;
        shadowOf(countries).performItemClick(row);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("+1", text(launcher, R.id.tvCountryCode));

        type(launcher, R.id.etPhone, "5550101");
        // The number sent is the dial code joined to the digits, "+1" + "5550101" giving
        // "+15550101", which the server's reply echoes.
        assertAnsweredThenBackToSignIn(launcher, "Instructions to reset your password were sent to +15550101.");
    }

    @Test
    public void emptyOrInvalidInputIsRefused() {
        LauncherActivity launcher = openForgotPassword("");
        launcher.findViewById(R.id.btnSubmit).performClick();
        assertEquals(launcher.getString(R.string.pls_enter_email_phone), waitForSnackbar(launcher));

        // With both fields empty, the snackbar asks for either one; next, a three-digit phone gets
        // a field error, then an email without a domain suffix gets the email error.
        type(launcher, R.id.etPhone, "555");
        launcher.findViewById(R.id.btnSubmit).performClick();
        assertEquals(launcher.getString(R.string.invalid_phone_number), error(launcher, R.id.etPhone));

        type(launcher, R.id.etPhone, "");
        type(launcher, R.id.etEmail, "driver1@example");
        launcher.findViewById(R.id.btnSubmit).performClick();
        assertEquals(launcher.getString(R.string.please_enter_valid_email_text), error(launcher, R.id.etEmail));
        // Idling first lets any posted work run, so a dialog raised late would still be seen.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("no request (it would show the loader)", ShadowDialog.getLatestDialog());
    }
}
