/*
 * Exercises the boot and connectivity receivers through real broadcasts. bootAndNextStartedService
 * sends BOOT_COMPLETED, runs the main looper so the receiver handles it, and returns the service
 * it started. None is started without a session; after a driver signs in through LauncherActivity
 * it is LocationUpdateService. That service is then run by hand with location permission and GPS
 * enabled, and a simulated fix must reach the stub server tagged with the fleet id and also be
 * stored locally. The last test turns caching on and checks that connectivity broadcasts switch
 * what isCachingRequired reports.
 */
package com.obvalin.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.obvalin.AppTestBase;
import com.obvalin.LauncherActivity;
import com.obvalin.R;
import com.obvalin.appdata.AppManager;
import com.obvalin.location.LocationUpdateService;
import com.obvalin.location.LocationUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Boot restarts location reporting for a signed-in fleet; connectivity reaches the caching decision. */
public class BootNetworkLocationTest extends AppTestBase {

    private Intent bootAndNextStartedService() {
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Broadcasts are delivered on the main looper, so without idling it the receiver hasn't
        // run yet and no service start would be recorded.
        shadowOf(Looper.getMainLooper()).idle();
        // This gives null when nothing was started, which is the whole check of the first test.
        return shadowOf((Application) context).getNextStartedService();
    }

    @Test
    public void bootWithoutSessionStartsNoService() {
        assertNull(bootAndNextStartedService());
    }

    @Test
    public void afterBootFixesOfSignedInFleetReachServer() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The test polls until the sign-in button exists before filling in the form.
        waitFor(() -> launcher.findViewById(R.id.btnSignIn) != null, "the sign-in form");
        ((EditText) launcher.findViewById(R.id.etEmail)).setText("driver1");
        ((EditText) launcher.findViewById(R.id.etPassword)).setText("secret1");
        launcher.findViewById(R.id.btnSignIn).performClick();
        // A started activity is taken as the sign-in having finished; only after it does boot
        // start the location service.
        waitFor(() -> shadowOf(launcher).getNextStartedActivity() != null, "Home");

        Intent service = bootAndNextStartedService();
        assertEquals(LocationUpdateService.class.getName(), service.getComponent().getClassName());
        // Permission and the GPS provider are set before the service is created, so the service
        // can get GPS updates once it starts.
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = context.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Robolectric doesn't run a started service by itself, so the intent recorded at boot is
        // used to create it and deliver onStartCommand with start id 1.
        Robolectric.buildService(LocationUpdateService.class, service).create().startCommand(0, 1);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.52);
        fix.setLongitude(13.405);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        // The upload to the server is asynchronous, so the test polls until exactly one location
        // has arrived.
        waitFor(() -> server.state().getAsJsonArray("locations").size() == 1, "the fix at the server");
        JsonObject location = server.state().getAsJsonArray("locations").get(0).getAsJsonObject();
        assertEquals("101", location.get("fleet_id").getAsString());
        assertEquals(13.405, location.get("longitude").getAsDouble(), 1e-9);
        // LocationUtils returns the fix's latitude, showing the fix was also kept on the device
        // side.
        assertEquals(52.52, LocationUtils.getLATITUDE(context), 1e-9);
    }

    @Test
    public void connectivityBroadcastsDecideCaching() {
        AppManager appManager = AppManager.getInstance();
        appManager.setCaching(context, true);
        // Turning caching on doesn't make it required; that stays false until a broadcast reports
        // no connectivity.
        assertFalse(appManager.isCachingRequired(context));
        // a device calls only the one the app registers at run time; Robolectric calls the manifest's too
        long registered = shadowOf((Application) context).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION))
                .stream().filter(r -> r instanceof NetworkStateReceiver).count();
        assertEquals(2, registered);

        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        shadowOf(Looper.getMainLooper()).idle();
        // A broadcast with EXTRA_NO_CONNECTIVITY true is enough to make caching required.
        assertTrue(appManager.isCachingRequired(context));

        // A connected Wi-Fi network in EXTRA_NETWORK_INFO makes caching not required again.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(appManager.isCachingRequired(context));
    }
}
