/*
 * Resolves which backend base URL the app calls. Each AppMode constant pairs a mode with a server
 * URL. getServerUrl reads the mode name stored under "obvalin_app_mode" in Prefs and returns
 * either the hand-entered URL stored under "obvalin_app_manual_mode" or the URL of the resolved
 * mode. Because isRelease returns true, the resolved mode is KWIK_LIVE, and it is written back to
 * preferences on each non-manual lookup.
 */
package com.obvalin.appdata;

import android.content.Context;
import android.os.Build;

import com.obvalin.utility.Prefs;

/**
 * Config class consists of all Config variables
 */

public class Config {

    public static boolean isWhiteLabel = true;
    /**
     * Read once when the class loads, from the running device's SDK level.
     */
    public static final int DEVICE_API_LEVEL          = Build.VERSION.SDK_INT;


    public static boolean isPunched = false;


    /**
     * Constant true, so getCurrentAppMode takes the default-mode branch and LoginDataParser
     * reports the fleet to Crashlytics on every login.
     */
    public static boolean isRelease() {
        return true;
    }

    private static boolean isAutomatedBuild() {
        return false;
    }

    public static boolean isLiveServer() {
        return getDefaultAppMode() == AppMode.KWIK_LIVE;
    }

    private static AppMode getDefaultAppMode() {
        // Both branches yield KWIK_LIVE, so the result is the same whatever isRelease returns.
        return !isRelease() ? AppMode.KWIK_LIVE : AppMode.KWIK_LIVE;
    }

    /**
     * Writes the resolved mode back to "obvalin_app_mode" on every call, so getCurrentAppModeName
     * reports what was actually used.
     */
    private static AppMode getCurrentAppMode(Context context) {
        AppMode appMode;
        if (isRelease()) {
            appMode = getDefaultAppMode();
        } else {
            appMode = getAppMode(context);
        }
        setAppMode(context, appMode.name());
        return appMode;
    }


    /**
     * valueOf is case-sensitive and throws IllegalArgumentException when the stored name matches
     * no constant. For example, "manual" saved through setAppMode throws here, even though
     * getServerUrl would match it against MANUAL ignoring case.
     */
    private static AppMode getAppMode(Context context) {
        return AppMode.valueOf(getCurrentAppModeName(context));
    }

    public static String getCurrentAppModeName(Context context) {
        return Prefs.with(context).getString("obvalin_app_mode", getDefaultAppMode().name());
    }


    /**
     * Stores the name exactly as given, with no check against the AppMode constants.
     */
    public static void setAppMode(Context context, String appMode) {
        Prefs.with(context).save("obvalin_app_mode", appMode);
    }

    public static String getServerUrl(Context context) {
        // MANUAL's own URL is empty, so a manual mode takes its URL from a separate preference,
        // falling back to the KWIK_LIVE URL when none was entered. Any other stored name goes
        // through getCurrentAppMode, which overwrites the stored mode with the one it resolves.
        if (getCurrentAppModeName(context).equalsIgnoreCase(AppMode.MANUAL.name())) {
            return Prefs.with(context).getString("obvalin_app_manual_mode", getDefaultAppMode().serverUrl);
        } else {
            return getCurrentAppMode(context).serverUrl;

        }
    }


    public enum AppMode {

        KWIK_DEV(
                "https://dev-api.delivery-client.example/",
                "app"
        ),
        KWIK_TEST(
                "https://test-api.delivery-client.example/",
                "app"
        ),
        KWIK_STAGING(
                "https://staging-api.delivery-client.example/",
                "app"
        ),
        KWIK_LIVE(
                "https://api.delivery-client.example/",
                "app"
        ),
        APP(
                "https://api.platform.example/",
                "app"
        ),
        VASUDHA(
                "https://dev1-test.platform.example:444/",
                "test"
        ),
        DEV(
                "https://dev2-api.platform.example:444/",
                "dev"
        ),
        TEST(
                "https://test-api.platform.example:444/",
                "test"
        ),
        BETA(
                "https://node1-api.platform.example:444/",
                "beta"
        ),
        NADEEM(
                "https://dev3-api.platform.example:444/",
                "test"
        ),
        SIDDHARTHA(
                "https://dev4-api.platform.example:444/",
                "test"
        ),
        RISHABH(
                "https://dev5-api.platform.example:444/",
                "test"
        ),
        ISHA(
                "https://dev6-api.platform.example:444/",
                "test"
        ),
        YUKTA(
                "https://dev7-api.platform.example:444/",
                "test"
        ),
        NIKHIL(
                "https://api-9999.platform.example/",
                "test"
        ),
        PARMINDER(
                "https://api-8063.platform.example/",
                "test"
        ),
        MANUAL(
                "",
                "manual"
        ),;


        AppMode(String serverUrl, String purpose) {
            this.serverUrl = serverUrl;
        }

        /**
         * Read directly by the enclosing Config through nested-class access. For MANUAL this is
         * empty, and getServerUrl reads the manual URL from preferences instead.
         */
        private final String serverUrl;

    }

}
