/*
 * Runs as a started service that registers itself with the location manager for GPS and network
 * fixes. Each fix is stored through LocationUtils and, when an access token exists, posted to the
 * server with the device's battery level; the reply is only logged. Starting again re-registers
 * with the current location mode, and destroying the service unregisters it.
 */
package com.obvalin.location;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Dependencies;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.utility.Log;
import com.obvalin.utility.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Takes positions from the location manager at the interval of the stored location mode, keeps the
 * last one in LocationUtils and reports it with updateFleetLocation while a fleet is signed in.
 */
public class LocationUpdateService extends Service implements LocationListener {

    private static final String TAG = LocationUpdateService.class.getSimpleName();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Dropping earlier registrations first means a repeated start changes the interval instead
        // of adding a second set of updates.
        locationManager.removeUpdates(this);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.w(TAG, "location permission not granted");
            // Without fine location permission, nothing is registered and the system won't restart
            // the service on its own.
            return START_NOT_STICKY;
        }
        // Location mode 1 asks for a fix every 10000 ms (10 s); any other mode asks every 30000 ms
        // (30 s).
        long interval = AppManager.getInstance().getLocationMode(this) == 1 ? 10000 : 30000;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                // The minimum distance is 0, so only time limits updates; with both providers on,
                // fixes arrive from each and each one is sent.
                locationManager.requestLocationUpdates(provider, interval, 0, this);
            }
        }
        // Sticky, so the system may recreate the service after killing it.
        return START_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Stored before the token check, so the last position is kept even when nobody is signed
        // in.
        LocationUtils.setLocation(this, location.getLatitude(), location.getLongitude());
        String accessToken = Dependencies.getAccessToken(this);
        if (accessToken == null || accessToken.isEmpty()) {
            return;
        }
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", accessToken)
                .add("latitude", location.getLatitude())
                .add("longitude", location.getLongitude())
                .add("battery_level", Utils.getBatteryLevel(this))
                .build();
        RestClient.getApiInterface(this).updateFleetLocation(Dependencies.getStringLocale(this), commonParams.getMap())
                .enqueue(new Callback<CommonResponse>() {
                    @Override
                    public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                        // The response is only logged, not checked, so a server error status
                        // causes no retry.
                        Log.d(TAG, "location sent: " + response.code());
                    }

                    @Override
                    public void onFailure(Call<CommonResponse> call, Throwable t) {
                        Log.e(TAG, "location not sent: " + t.getMessage());
                    }
                });
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onDestroy() {
        ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients can only start the service, not bind to it.
        return null;
    }
}
