package com.obvalin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Config;
import com.obvalin.appdata.Dependencies;
import com.obvalin.model.LoginData;
import com.obvalin.retrofit2.*;
import com.obvalin.utility.Prefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

public class H3aProbeTest extends AppTestBase {

    static class Rec extends ResponseResolver<CommonResponse> {
        AtomicReference<Object> out = new AtomicReference<>();
        Rec(Activity a, boolean loader) { super(a, loader, true); }
        @Override protected void success(CommonResponse r) { out.set(r); }
        @Override protected void failure(APIError e) { out.set(e); }
    }

    private CommonParams login(String user, String pw) {
        return new CommonParams.Builder().add("email", user).add("password", pw).add("device_type", 4).add("device_token", "x").add("version", "v2").build();
    }

    @Test
    public void probe() {
        Activity a = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Rec bad = new Rec(a, true);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        RestClient.getApiInterface(a).fleetLogin("en", login("driver1", "nope").getMap()).enqueue(bad);
        waitFor(() -> bad.out.get() != null, "bad");
        APIError e = (APIError) bad.out.get();
        System.out.println("BAD: " + e.getStatusCode() + " " + e.getMessage());
        assertNotEquals(200, e.getStatusCode());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        Rec good = new Rec(a, false);
        RestClient.getApiInterface(a).fleetLogin("en", login("driver1", "secret1").getMap()).enqueue(good);
        waitFor(() -> good.out.get() != null, "good");
        CommonResponse r = (CommonResponse) good.out.get();
        LoginData ld = r.toResponseModel(LoginData.class);
        System.out.println("GOOD: fleet_id=" + ld.getFleetInfo().get(0).getFleet_id() + " token=" + ld.getFleetInfo().get(0).getAccess_token());
        assertEquals("101", ld.getFleetInfo().get(0).getFleet_id());
        Dependencies.saveLoginData(a, ld);
        Dependencies.saveAccessToken(a, ld.getFleetInfo().get(0).getAccess_token());

        AppManager.getInstance().askUserToLogout(a);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("LOGOUT DIALOG: " + ((TextView) d.findViewById(android.R.id.message)).getText() + " / " + d.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(a).getNextStartedActivity() != null || Dependencies.getAccessToken(a).isEmpty(), "logout");
        assertEquals("", Dependencies.getAccessToken(a));
        assertNull(Dependencies.getLoginData(a));
        assertTrue(a.isFinishing());
        Activity b = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        System.out.println("REMEMBERED: " + ((TextView) b.findViewById(R.id.etEmail)).getText());

        Prefs.with(a).save("obvalin_app_manual_mode", "http://127.0.0.1:1/");
        Rec net = new Rec(b, false);
        RestClient.getApiInterface(b).fleetLogin("en", login("driver1", "secret1").getMap()).enqueue(net);
        waitFor(() -> net.out.get() != null, "net");
        e = (APIError) net.out.get();
        System.out.println("NET: " + e.getStatusCode() + " " + e.getMessage());
        assertEquals(0, e.getStatusCode());

        MultipartParams mp = new MultipartParams.Builder().add("a", 1).addFile("fleet_image", new java.io.File("/tmp/x.jpg")).build();
        System.out.println("PARTS: " + mp.getMap().keySet() + " " + mp.getMap().get("fleet_image\"; filename=\"x.jpg").contentType());
    }

    @Test
    public void probe2() {
        com.obvalin.activities.ProfileActivity p = Robolectric.buildActivity(com.obvalin.activities.ProfileActivity.class).setup().get();
        assertNotNull(p.findViewById(R.id.profileImg));
        assertSame(p, AppManager.getInstance().getActivity());
        assertEquals(com.obvalin.appdata.Constants.AppStatus.IN_FOREGROUND, AppManager.getInstance().getAppStatus());
        NotificationsActivity n = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        com.obvalin.model.AppNotification an = new com.google.gson.Gson().fromJson("{\"flag\":2,\"message\":\"Task 5 assigned\"}", com.obvalin.model.AppNotification.class);
        AppManager.getInstance().showNotification(an);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("NOTIF: " + ((TextView) d.findViewById(android.R.id.message)).getText());
        AppManager.getInstance().logFirebaseEvent("probe_event");
        System.out.println("DATADIR: " + AppManager.getObvalinDataDir());
    }
}
