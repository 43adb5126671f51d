package com.obvalin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvalin.activities.*;
import com.obvalin.fragment.launcher.ForgotPasswordFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;

public class H6ScratchSmokeTest extends AppTestBase {

    private LauncherActivity launcher() {
        LauncherActivity a = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        waitFor(() -> a.findViewById(R.id.btnSignIn) != null, "form");
        return a;
    }

    private void login(LauncherActivity a, String u, String p) {
        ((EditText) a.findViewById(R.id.etEmail)).setText(u);
        ((EditText) a.findViewById(R.id.etPassword)).setText(p);
        a.findViewById(R.id.btnSignIn).performClick();
    }

    private Intent next(Activity a) {
        final Intent[] i = new Intent[1];
        waitFor(() -> (i[0] = shadowOf(a).peekNextStartedActivity()) != null, "next activity");
        return i[0];
    }

    @Test
    public void loginHome() {
        LauncherActivity a = launcher();
        login(a, "driver1", "secret1");
        Intent i = next(a);
        assertEquals(HomeActivity.class.getName(), i.getComponent().getClassName());
        HomeActivity h = Robolectric.buildActivity(HomeActivity.class, i).setup().get();
        RecyclerView rv = h.findViewById(R.id.rvTasks);
        waitFor(() -> rv.getAdapter() != null || h.findViewById(R.id.tvNoTasks).getVisibility() == View.VISIBLE, "tasks");
        System.out.println("H6 tasks: " + (rv.getAdapter() == null ? "none" : rv.getAdapter().getItemCount()));
        rv.measure(1000, 2000); rv.layout(0, 0, 1000, 2000);
        h.manageNotificationBadge();
        int[] menu = {R.id.tvMenuProfile, R.id.tvMenuEarnings, R.id.tvMenuMyOrders, R.id.tvMenuCodOrders, R.id.tvMenuNotifications, R.id.tvMenuContactUs, R.id.tvMenuTerms};
        for (int id : menu) {
            h.findViewById(id).performClick();
            Intent n = shadowOf(h).getNextStartedActivity();
            System.out.println("H6 menu -> " + n.getComponent().getShortClassName() + " " + n.getExtras());
        }
    }

    @Test
    public void wrongPassword() {
        LauncherActivity a = launcher();
        login(a, "driver1", "bad");
        Button b = a.findViewById(R.id.btnSignIn);
        waitFor(() -> b.isClickable(), "unlock");
        System.out.println("H6 btn: " + b.getText());
    }

    @Test
    public void forgotAndBack() {
        LauncherActivity a = launcher();
        a.findViewById(R.id.tvForgotPassword).performClick();
        waitFor(() -> a.findViewById(R.id.btnSubmit) != null, "forgot");
        ((EditText) a.findViewById(R.id.etEmail)).setText("driver1@example.com");
        a.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing() && ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE) != null && ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).getVisibility() == View.VISIBLE, "dialog");
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("H6 dialog " + d);
        // press its button
        if (d instanceof androidx.appcompat.app.AlertDialog) {
            Button pb = ((androidx.appcompat.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE);
            if (pb != null) pb.performClick();
        }
        waitFor(() -> a.findViewById(R.id.btnSignIn) != null, "back to sign in");
    }

    @Test
    public void signUpToOtp() {
        SignUpActivity s = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        ((EditText) s.findViewById(R.id.etName)).setText("New One");
        ((EditText) s.findViewById(R.id.etEmail)).setText("new1@example.com");
        ((EditText) s.findViewById(R.id.etPhone)).setText("+15550001111");
        ((EditText) s.findViewById(R.id.etPassword)).setText("secret99");
        s.findViewById(R.id.btnSignUp).performClick();
        Intent i = next(s);
        assertEquals(OTPActivity.class.getName(), i.getComponent().getClassName());
        OTPActivity o = Robolectric.buildActivity(OTPActivity.class, i).setup().get();
        String otp = server.lastOtp();
        ((EditText) o.findViewById(R.id.etOTP1)).setText("" + otp.charAt(0));
        ((EditText) o.findViewById(R.id.etOTP2)).setText("" + otp.charAt(1));
        ((EditText) o.findViewById(R.id.etOTP3)).setText("" + otp.charAt(2));
        ((EditText) o.findViewById(R.id.etOTP4)).setText("" + otp.charAt(3));
        Intent v = next(o);
        System.out.println("H6 after otp -> " + v.getComponent().getShortClassName());
        VerificationActivity va = Robolectric.buildActivity(VerificationActivity.class, v).setup().get();
        System.out.println("H6 verification: " + ((TextView) va.findViewById(R.id.tvRegistrationStatus)).getText());
    }

    @Test
    public void stripeSkip() {
        LauncherActivity a = launcher();
        login(a, "stripe1", "secret6");
        Intent i = next(a);
        assertEquals(StripeActivity.class.getName(), i.getComponent().getClassName());
        StripeActivity s = Robolectric.buildActivity(StripeActivity.class, i).setup().get();
        s.findViewById(R.id.btnSkip).performClick();
        Intent h = next(s);
        assertEquals(HomeActivity.class.getName(), h.getComponent().getClassName());
        assertNotNull(h.getExtras().getParcelable(com.obvalin.model.FleetInfo.class.getName()));
    }

    @Test
    public void checkr() {
        LauncherActivity a = launcher();
        login(a, "checkr1", "secret4");
        Intent i = next(a);
        assertEquals(BackgroundCheckActivity.class.getName(), i.getComponent().getClassName());
        BackgroundCheckActivity b = Robolectric.buildActivity(BackgroundCheckActivity.class, i).setup().get();
        b.findViewById(R.id.btnContinue).performClick();
        Intent au = next(b);
        AuthorizationActivity aa = Robolectric.buildActivity(AuthorizationActivity.class, au).setup().get();
        aa.findViewById(R.id.btnAuthorize).performClick();
        Intent h = next(aa);
        System.out.println("H6 after auth -> " + h.getComponent().getShortClassName());
    }

    @Test
    public void pending() {
        LauncherActivity a = launcher();
        login(a, "pending1", "secret3");
        Intent i = next(a);
        assertEquals(VerificationActivity.class.getName(), i.getComponent().getClassName());
        VerificationActivity va = Robolectric.buildActivity(VerificationActivity.class, i).setup().get();
        com.obvalin.model.AppNotification n = new com.google.gson.Gson().fromJson("{\"flag\":15,\"registration_status\":1,\"message\":\"You are approved\"}", com.obvalin.model.AppNotification.class);
        Thread t = new Thread(() -> va.updateRegistrationStatus(n));
        t.start();
        try { t.join(); } catch (InterruptedException e) { }
        Intent h = next(va);
        System.out.println("H6 after push -> " + h.getComponent().getShortClassName() + " / " + ((TextView) va.findViewById(R.id.tvRegistrationStatus)).getText());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, h).setup().get();
        new com.obvalin.database.NotificationOperations(home).insertNotification(n);
        Thread t2 = new Thread(() -> home.manageNotificationBadge());
        t2.start();
        try { t2.join(); } catch (InterruptedException e) { }
        TextView badge = home.findViewById(R.id.tvNotificationBadge);
        waitFor(() -> badge.getVisibility() == View.VISIBLE, "badge");
        System.out.println("H6 badge " + badge.getText());
    }
}
