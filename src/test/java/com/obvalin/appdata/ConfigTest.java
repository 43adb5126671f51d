package com.obvalin.appdata;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.obvalin.utility.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    @Test
    public void serverUrlIsTheManualOneOnlyInManualMode() {
        Context context = ApplicationProvider.getApplicationContext();
        // A release build ignores any other stored mode: the default mode's URL, and that mode is written back.
        Config.setAppMode(context, "DEV");
        String defaultUrl = Config.getServerUrl(context);
        assertEquals("https://api.delivery-client.example/", defaultUrl);
        assertEquals("KWIK_LIVE", Config.getCurrentAppModeName(context));

        // MANUAL (as the manual-server dialog stores it) without a stored URL falls back to the default.
        Config.setAppMode(context, "MANUAL");
        assertEquals(defaultUrl, Config.getServerUrl(context));

        Prefs.with(context).save("obvalin_app_manual_mode", "http://127.0.0.1:8080/");
        assertEquals("http://127.0.0.1:8080/", Config.getServerUrl(context));
        assertEquals("MANUAL", Config.getCurrentAppModeName(context));
    }
}
