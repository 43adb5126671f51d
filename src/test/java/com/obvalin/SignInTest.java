/*
 * Drives the sign-in form and the profile's logout as a user would, checking each outcome against
 * the backend's JSON state and the token the device stores. A successful sign-in must reach Home
 * and list that day's tasks. Empty fields and a wrong password must leave the user on the form.
 * Logout must clear the token on both sides and reopen sign-in with the username still filled in.
 */
package com.obvalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obvalin.activities.ProfileActivity;
import com.obvalin.appdata.Dependencies;

import org.junit.Test;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** Signing in on the sign-in form, and out from the profile. */
public class SignInTest extends SignInTestBase {

    @Test
    public void approvedFleetLandsOnHomeWithTodaysTasks() {
        // The helpers are nested so each step feeds the next: the form is filled and submitted,
        // then the test waits for the launcher to start Home and asserts the target class, and
        // finally Home is built from that Intent. The stored token must equal the one the server
        // saved on driver1's fleet record.
        HomeActivity home = open(HomeActivity.class, next(signIn("driver1", "secret1"), HomeActivity.class));
        assertEquals(fleet("driver1").get("access_token").getAsString(), Dependencies.getAccessToken(context));

        // The expected rows come from the server's tasks: those of fleet 101 whose job_time starts
        // with today's yyyy-MM-dd date.
        List<String> today = new ArrayList<>();
        for (JsonElement e : server.state().getAsJsonArray("tasks")) {
            JsonObject task = e.getAsJsonObject();
            if (task.get("fleet_id").getAsString().equals("101") && task.get("job_time").getAsString().startsWith(LocalDate.now().toString())) {
                // A task without job_address is listed by its job_pickup_address.
                today.add((task.has("job_address") ? task.get("job_address") : task.get("job_pickup_address")).getAsString());
            }
        }
        RecyclerView list = home.findViewById(R.id.rvTasks);
        // The adapter stays null until the server's answer has been bound.
        waitFor(() -> list.getAdapter() != null, "today's tasks");
        List<String> rows = rows(list, R.id.tvAddress);
        // The counts must match, and each address must appear in some row. The check is a
        // substring match because a row's text can hold more than the address.
        assertEquals(today.size(), rows.size());
        for (String address : today) {
            assertTrue(address, rows.stream().anyMatch(row -> row.contains(address)));
        }
    }

    @Test
    public void emptyUsernameThenEmptyPasswordAreRefused() {
        // With both fields empty, only the username error is expected at first.
        LauncherActivity launcher = signIn("", "");
        assertEquals(launcher.getString(R.string.please_enter_username_text), error(launcher, R.id.etEmail));
        // The form's own check refuses again once the username is filled, this time on the
        // password.
        type(launcher, R.id.etEmail, "driver1");
        launcher.findViewById(R.id.btnSignIn).performClick();
        assertEquals(launcher.getString(R.string.please_enter_password_text), error(launcher, R.id.etPassword));
        // The fleet has no access_token key, so the server never issued a token.
        assertFalse("nothing sent", fleet("driver1").has("access_token"));
    }

    @Test
    public void wrongPasswordShowsTheServerMessageAndUnlocksTheForm() {
        LauncherActivity launcher = signIn("driver1", "wrong");
        // Right after the tap, while the request is pending, the button takes no clicks.
        assertFalse("locked while signing in", launcher.findViewById(R.id.btnSignIn).isClickable());
        // The snackbar shows the message text from the server's refusal.
        assertEquals("The password is incorrect.", waitForSnackbar(launcher));
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertTrue(launcher.findViewById(R.id.btnSignIn).isClickable());
        // After the failure the button shows its sign_in label again.
        assertEquals(launcher.getString(R.string.sign_in), text(launcher, R.id.btnSignIn));
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.tvForgotPassword).getVisibility());
    }

    @Test
    public void logoutFromProfileReturnsToSignInWithTheUsernameKept() {
        // openFromHome signs in and taps the Profile entry on Home.
        ProfileActivity profile = open(ProfileActivity.class, openFromHome(R.id.tvMenuProfile));
        profile.findViewById(R.id.tvLogout).performClick();
        // dialog() waits for a showing AlertDialog whose positive button is visible, which skips
        // the loader.
        AlertDialog confirm = dialog();
        assertEquals(profile.getString(R.string.logout_confirm_message), message(confirm));
        // press idles the main looper so the click's handler has run before the asserts.
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        LauncherActivity launcher = open(LauncherActivity.class, assertSignedOut(profile, "driver1"));
        waitFor(() -> launcher.findViewById(R.id.etEmail) != null, "the sign-in form");
        assertEquals("driver1", text(launcher, R.id.etEmail));
    }
}
