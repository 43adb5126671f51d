/*
 * Checks that the package's launch intent names LauncherActivity, and that starting it shows the
 * email and password fields, the sign-in button, and the forgot-password and sign-up links.
 * shown() requires the view to exist and to pass isShown(), which is false if the view or any
 * ancestor is not visible.
 */
package com.obvalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LauncherActivityTest extends AppTestBase {
    @Test
    public void startShowsSignInScreen() {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(LauncherActivity.class.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();

        int[] ids = {R.id.etEmail, R.id.etPassword, R.id.btnSignIn, R.id.tvForgotPassword, R.id.tvSignUp};
        // The form can appear after setup returns, so the wait comes before the per-view checks.
        waitFor(() -> shown(activity, R.id.btnSignIn), "the sign-in form");
        for (int id : ids) {
            assertTrue(activity.getResources().getResourceEntryName(id) + " shown", shown(activity, id));
        }
    }

    private static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }
}
