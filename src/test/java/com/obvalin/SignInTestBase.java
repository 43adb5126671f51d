package com.obvalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obvalin.appdata.Dependencies;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The sign-in flow as a driver goes through it: the sign-in form, the screens it routes to, their dialogs. */
abstract class SignInTestBase extends AccountTestBase {

    protected static LauncherActivity launcher() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        waitFor(() -> launcher.findViewById(R.id.btnSignIn) != null, "the sign-in form");
        return launcher;
    }

    /** A fresh sign-in screen with the credentials typed in and Sign in tapped. */
    protected static LauncherActivity signIn(String username, String password) {
        LauncherActivity launcher = launcher();
        type(launcher, R.id.etEmail, username);
        type(launcher, R.id.etPassword, password);
        launcher.findViewById(R.id.btnSignIn).performClick();
        return launcher;
    }

    /** The Intent the activity starts next, which must open the expected screen. */
    protected static Intent next(Activity from, Class<?> expected) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, expected.getSimpleName());
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String error(Activity activity, int id) {
        return String.valueOf(((EditText) activity.findViewById(id)).getError());
    }

    /** The dialog on screen once it has its buttons (the loader has none). */
    protected static AlertDialog dialog() {
        AlertDialog[] shown = new AlertDialog[1];
        waitFor(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            shown[0] = latest instanceof AlertDialog && latest.isShowing() ? (AlertDialog) latest : null;
            return shown[0] != null && shown[0].getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() == View.VISIBLE;
        }, "a dialog");
        return shown[0];
    }

    protected static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    protected static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The snackbar text once one shows. */
    protected static String waitForSnackbar(Activity activity) {
        waitFor(() -> snackbar(activity) != null, "a snackbar");
        return snackbar(activity);
    }

    /** After a confirmed logout: the server refuses the token, the device forgot it, sign-in opens. */
    protected Intent assertSignedOut(Activity from, String loginId) {
        Intent signIn = next(from, LauncherActivity.class);
        assertTrue("token still valid", fleet(loginId).get("access_token").isJsonNull());
        assertEquals("", Dependencies.getAccessToken(context));
        assertNull(Dependencies.getLoginData(context));
        assertTrue(from.isFinishing());
        return signIn;
    }

    /** The server's copy of the fleet with the login id. */
    protected JsonObject fleet(String loginId) {
        for (JsonElement e : server.state().getAsJsonArray("fleets")) {
            if (loginId.equals(e.getAsJsonObject().get("login_id").getAsString())) return e.getAsJsonObject();
        }
        throw new AssertionError("no fleet " + loginId);
    }
}
