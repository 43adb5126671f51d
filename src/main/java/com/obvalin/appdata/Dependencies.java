/*
 * Static accessors that persist and read device and session values through Prefs: access and
 * device tokens, device type, signup flag, fleet ID, login data, home filters and a Stripe-skip
 * flag. Fleet info lives inside the saved LoginData as the first element of its list, so
 * saveFleetInfo rewrites the whole LoginData object. Other helpers read device and build facts
 * (model, OS, device ID, version, time-zone offset). Date and time helpers turn the fleet's
 * configured patterns into Java formatting patterns, with fallbacks when the fleet gives none.
 */
package com.obvalin.appdata;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;

import com.obvalin.R;
import com.obvalin.model.Filters;
import com.obvalin.model.FleetInfo;
import com.obvalin.model.LoginData;
import com.obvalin.utility.Prefs;
import com.obvalin.utility.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class Dependencies {

    /**
     * Device-type code returned by getDeviceType when nothing has been saved.
     */
    public static final int ANDROID = 4;
    /**
     * Fallbacks returned only when the package lookup throws NameNotFoundException.
     */
    private static final int STORE_VERSION = 125;
    private static final String STORE_VERSION_NAME = "1.2.5";

    public static String getAccessToken(Context context) {
        return Prefs.with(context).getString("obvalin_access_token", "");
    }

    public static int getDeviceType(Context context) {
        return Prefs.with(context).getInt("device_type", ANDROID);
    }

    public static void saveDeviceType(Context context, int deviceType) {
        Prefs.with(context).save("device_type", deviceType);
    }

    public static void setSignupEnable(Context context, boolean isEnable) {
        Prefs.with(context).save("signup_enable", isEnable);
    }

    public static boolean isSignupEnabled(Context context) {
        // When the flag was never saved, isSignupAvailable supplies the default.
        return Prefs.with(context).getBoolean("signup_enable", isSignupAvailable);
    }

    public static final boolean isSignupAvailable = true;

    public static String getDeviceToken(Context context) {
        return Prefs.with(context).getString("obvalin_device_token", "");
    }

    public static String getDeviceName() {
        return Utils.capitaliseWords(Build.MANUFACTURER + "") + " " + Build.MODEL;
    }

    public static String getDeviceOSVersion() {
        return Build.VERSION.RELEASE;
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceId(Activity activity) {
        // Without READ_PHONE_STATE no ID is read at all. With it, Android 10 (Q) and later return
        // the per-app ANDROID_ID, while older releases ask TelephonyManager for the hardware
        // device ID.
        if (AppManager.getInstance().isPermissionGranted(activity, Manifest.permission.READ_PHONE_STATE)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            } else {
                TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                return manager.getDeviceId();
            }
        } else {
            // Callers get this literal text rather than null, so an ID string is always non-null
            // here.
            return "Permission not granted";
        }
    }

    public static long getAppVersionCode(Context context) {

        long storeVersion = STORE_VERSION;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            // The int versionCode is widened to long. The catch returns the constant directly, so
            // the preset value only survives on failure.
            storeVersion = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return STORE_VERSION;
        }
        return storeVersion;
    }

    public static String getAppVersionName(Context context) {
        String storeVersionName = STORE_VERSION_NAME;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            storeVersionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return STORE_VERSION_NAME;
        }
        return storeVersionName;
    }

    public static long getTimeZoneInMinutes() {
        TimeZone timeZone = TimeZone.getDefault();
        Calendar calendar = GregorianCalendar.getInstance(timeZone);
        // getOffset includes daylight saving at the current instant. For UTC+5:30 it gives
        // 19,800,000 ms, which divided by 60,000 yields 330; zones west of UTC give negative
        // values.
        long millis = timeZone.getOffset(calendar.getTimeInMillis());
        return millis / DateUtils.MINUTE_IN_MILLIS;
    }

    public static void saveAccessToken(Context context, String accessToken) {
        Prefs.with(context).save("obvalin_access_token", accessToken);
    }

    public static void saveDeviceToken(Context context, String deviceToken) {
        Prefs.with(context).save("obvalin_device_token", deviceToken);
    }

    public static FleetInfo getFleetInfo(Context context) {
        // A null context or no saved login data both give null. With saved data but an empty fleet
        // list, get(0) throws IndexOutOfBoundsException.
        if (context == null) return null;
        if (getLoginData(context) == null) return null;
        return getLoginData(context).getFleetInfo().get(0);
    }

    public static void saveFleetInfo(Context context, FleetInfo fleetInfo) {
        // Login data must already be saved, since setFleetInfo is called on the loaded object. Any
        // existing list is replaced by a one-element list holding fleetInfo.
        LoginData loginData = getLoginData(context);
        ArrayList<FleetInfo> list = new ArrayList<>();
        list.add(fleetInfo);
        loginData.setFleetInfo(list);
        saveLoginData(context, loginData);
    }

    public static void saveFleetId(Context context, String fleetId) {
        Prefs.with(context).save("fleet_id", fleetId);
    }

    public static String getFleetId(Context context) {
        // Returns null, not an empty string, when no fleet ID was saved.
        return Prefs.with(context).getString("fleet_id", null);
    }

    public static void saveLoginData(Context context, LoginData response) {
        Prefs.with(context).save("login_data", response);
    }

    public static LoginData getLoginData(Context context) {
        // getFleetInfo treats a null result from here as "not logged in".
        return Prefs.with(context).getObject("login_data", LoginData.class);
    }

    /**
     * Held only in memory, not in Prefs, so it is gone once the process ends.
     */
    private static Bundle fuguBundle;

    public static Bundle getFuguBundle() {
        return fuguBundle;
    }

    public static void setFuguBundle(Bundle fuguBundle) {
        Dependencies.fuguBundle = fuguBundle;
    }

    public static Filters getFilters(Context context) {
        return Prefs.with(context).getObject("filters_home", Filters.class);
    }

    public static void saveFilters(Context context, Filters filters) {
        Prefs.with(context).save("filters_home", filters);
    }

    public static Locale getLocale(Context context) {
        return new Locale(AppManager.getInstance().getLanguage(context));
    }

    public static String getStringLocale(Context context) {
        // Locale.toString of a language-only locale is just the language code, e.g. "en".
        // updateFleetConsent sends this value with its API call.
        Locale locale = new Locale(AppManager.getInstance().getLanguage(context));

        return String.valueOf(locale);
    }

    public static boolean isStripeConnectSkipped(Context context) {
        return Prefs.with(context).getBoolean("skip_stripe_connect", false);
    }

    public static void setStripeConnectSkipped(Context context, boolean isSkipped) {
        Prefs.with(context).save("skip_stripe_connect", isSkipped);
    }

    public static String getChannel(Context context) {
        // Spaces in the app name become underscores. For example, "My App" yields
        // "My_App_Android:com.example.messenger".
        String channel = context.getString(R.string.app_name) + " Android:com.example.messenger";
        channel = channel.replace(' ', '_');
        return channel;
    }

    public static String getDateFormat(Context context) {
        // Reads fleet info from AppManager, not from Prefs, so setFleetInfo must have run first,
        // as parseLoginData does. Utils.assign is given "dd-MMM-yy" as the fallback pattern.
        String dateFormat = AppManager.getInstance().getFleetInfo(context).getDate_format();
        dateFormat = Utils.assign(dateFormat, "dd-MMM-yy");
        // Maps upper-case day and year letters to SimpleDateFormat's lower-case ones. For example,
        // "DD-MM-YYYY" becomes "dd-MM-yyyy"; upper-case "MM" stays month.
        dateFormat = dateFormat.replace('D', 'd');
        dateFormat = dateFormat.replace('Y', 'y');
        return dateFormat;
    }

    public static String getTimeFormat(Context context) {
        String timeFormat = AppManager.getInstance().getFleetInfo(context).getTime_format();
        timeFormat = Utils.assign(timeFormat, "hh:mm aa");
        return timeFormat;
    }

    public static String getDateAndTimeFormat(Context context) {
        String dateFormat = getDateFormat(context);
        String timeFormat = getTimeFormat(context);
        // Joins the two resolved patterns with a space, e.g. "dd-MMM-yy hh:mm aa", passing a
        // separate combined pattern to Utils.assign.
        return Utils.assign(dateFormat + " " + timeFormat, "dd MMM, yyyy'T'hh:mm aa");
    }

    public static boolean is24HourFormat(Context context) {
        // "H" is the 0–23 hour letter. "HH:mm" gives true, while the fallback "hh:mm aa" gives
        // false.
        return getTimeFormat(context).contains("H");
    }


}
