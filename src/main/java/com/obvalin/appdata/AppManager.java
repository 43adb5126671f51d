/*
 * Holds process-wide state in one lazily made instance: the signed-in fleet, settings kept in
 * Prefs under fixed keys, the current activity, the app status, the latest connectivity report and
 * the task notification listener. Most Context-taking methods go through prefs. On the first
 * Context it sees, prefs binds the instance to that application Context, resets the in-memory
 * state and registers the connectivity receiver. That receiver's reports arrive through
 * notifyStateChange and feed the caching checks. invalidateSession ends a session by clearing the
 * stored login data and restarting at the launcher.
 */
package com.obvalin.appdata;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obvalin.LauncherActivity;
import com.obvalin.R;
import com.obvalin.dialog.AlertDialog;
import com.obvalin.dialog.OptionsDialog;
import com.obvalin.dialog.TaskNotificationDialog;
import com.obvalin.location.LocationUpdateService;
import com.obvalin.model.AppNotification;
import com.obvalin.model.FleetInfo;
import com.obvalin.receiver.NetworkStateReceiver;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.utility.Log;
import com.obvalin.utility.Prefs;
import com.obvalin.utility.Utils;

import java.io.File;
import java.util.Locale;

/**
 * App-wide state: the signed-in fleet, the settings the login stores, the current activity and
 * app status, connectivity, and the session's end.
 */
public class AppManager {

    private static final String TAG = AppManager.class.getSimpleName();

    /**
     * Pref keys shared by the setters and getters below; renaming one leaves the values already
     * stored under the old key unread.
     */
    private static final String KEY_ROUTING = "routing_enabled";
    private static final String KEY_INVOICING = "invoicing_module_enabled";
    private static final String KEY_CACHING = "caching_enabled";
    private static final String KEY_UDP = "udp_enabled";
    private static final String KEY_LOCATION_MODE = "location_mode";
    private static final String KEY_FLEET_STATUS = "fleet_status";
    private static final String KEY_VIBRATION = "notification_vibration";
    private static final String KEY_TONE = "notification_tone";
    private static final String KEY_USERNAME = "remembered_username";

    /**
     * Made on the first getInstance call; obvalinDataDir stays null until prefs has seen a
     * Context.
     */
    private static AppManager instance;
    private static File obvalinDataDir;

    private Context appContext;
    private FleetInfo fleetInfo;
    /**
     * volatile so that a write on one thread is seen by reads on another, such as the main-thread
     * Runnable in showNotification.
     */
    private volatile Activity activity;
    private volatile Constants.AppStatus appStatus;
    private TaskNotificationDialog.Listener taskNotificationListener;
    // Null until NetworkStateReceiver reports; ConnectivityManager answers until then.
    private Boolean networkConnected;

    private AppManager() {
    }

    /**
     * synchronized so that two threads asking at the same moment still share one instance.
     */
    public static synchronized AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * The app's files dir, known once a Context has reached AppManager (null before).
     */
    public static File getObvalinDataDir() {
        return obvalinDataDir;
    }

    /**
     * Prefs of the context; also notes the app's Context and, once for it, registers the
     * connectivity receiver (apps targeting 24+ get CONNECTIVITY_ACTION only at run time). On a
     * phone it never changes; a test host gives each test a new Application, which starts from a
     * clean state here too.
     */
    private Prefs prefs(Context context) {
        // Falls back to the given Context when it has no application Context.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // An identity compare, so the reset and the receiver registration run once per application
        // Context, and later calls only look up Prefs.
        if (app != appContext) {
            appContext = app;
            obvalinDataDir = app.getFilesDir();
            // Cleared so that getFleetInfo loads again for the new Context instead of keeping
            // another's fleet.
            fleetInfo = null;
            networkConnected = null;
            taskNotificationListener = null;
            app.registerReceiver(new NetworkStateReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        return Prefs.with(context);
    }

    // ---- fleet ----

    public FleetInfo getFleetInfo() {
        // Loaded lazily from storage on first request; before any Context has reached prefs it
        // stays null.
        if (fleetInfo == null && appContext != null) {
            fleetInfo = Dependencies.getFleetInfo(appContext);
        }
        return fleetInfo;
    }

    /**
     * Binding the Context first lets the lazy load run even when nothing else has touched
     * AppManager yet.
     */
    public FleetInfo getFleetInfo(Context context) {
        prefs(context);
        return getFleetInfo();
    }

    /**
     * Memory only; callers that want it kept also call Dependencies.saveFleetInfo, as
     * VerificationActivity does.
     */
    public void setFleetInfo(FleetInfo fleetInfo) {
        this.fleetInfo = fleetInfo;
    }

    public void setFleetStatus(Context context, boolean isAvailable) {
        prefs(context).save(KEY_FLEET_STATUS, isAvailable);
    }

    public boolean getFleetStatus(Context context) {
        // False when never saved, so the fleet counts as off duty until it is set.
        return prefs(context).getBoolean(KEY_FLEET_STATUS, false);
    }

    // ---- settings stored at login ----

    public void setLocationMode(Context context, int locationMode) {
        prefs(context).save(KEY_LOCATION_MODE, locationMode);
    }

    public int getLocationMode(Context context) {
        return prefs(context).getInt(KEY_LOCATION_MODE, 0);
    }

    public void setRouting(Context context, boolean enabled) {
        prefs(context).save(KEY_ROUTING, enabled);
    }

    public void setInvoicingModule(Context context, boolean enabled) {
        prefs(context).save(KEY_INVOICING, enabled);
    }

    public boolean isInVoicingModuleEnabled(Context context) {
        return prefs(context).getBoolean(KEY_INVOICING, false);
    }

    public void setCaching(Context context, boolean enabled) {
        prefs(context).save(KEY_CACHING, enabled);
    }

    public void setUdpMode(Context context, boolean enabled) {
        prefs(context).save(KEY_UDP, enabled);
    }

    public boolean isUdpEnable(Context context) {
        return prefs(context).getBoolean(KEY_UDP, false);
    }

    public boolean getSetting(Context context, Keys.Setting setting) {
        // Each Keys.Setting carries its own pref key and the default returned when nothing was
        // saved.
        return prefs(context).getBoolean(setting.key, setting.defaultValue);
    }

    /**
     * 0 = the app's own vibration pattern, anything else = the system default.
     */
    public int getNotificationVibration(Context context) {
        return prefs(context).getInt(KEY_VIBRATION, 0);
    }

    /**
     * A tone URI, or null for the app's own tone.
     */
    public String getNotificationTone(Context context) {
        return prefs(context).getString(KEY_TONE, null);
    }

    // ---- current activity ----

    public void setActivity(Activity activity) {
        // Binding here means the app Context is known as soon as any activity registers itself.
        if (activity != null) {
            prefs(activity);
        }
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setAppStatus(Constants.AppStatus appStatus) {
        this.appStatus = appStatus;
    }

    public Constants.AppStatus getAppStatus() {
        return appStatus;
    }

    public void registerTaskNotificationListener(TaskNotificationDialog.Listener listener) {
        taskNotificationListener = listener;
    }

    /**
     * In-app notification (the app is in front): its message in a dialog on the current activity,
     * and the registered listener told of the change. May be called off the main thread.
     */
    public void showNotification(final AppNotification notification) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Read once into a local, so the null check and the dialog use the same activity
                // even if another thread changes the field meanwhile.
                Activity current = activity;
                // A finishing activity gets no dialog, but the listener below still hears of the
                // change.
                if (current != null && !current.isFinishing()) {
                    new AlertDialog.Builder(current)
                            .title(Restring.getString(current, R.string.app_name))
                            .message(Utils.assign(notification.getMessage(), Restring.getString(current, R.string.obvalin_notification)))
                            .build()
                            .show();
                }
                TaskNotificationDialog.Listener listener = taskNotificationListener;
                // A listener that is a destroyed activity is skipped; any other receives the
                // notification's flag and the notification in a Bundle under its class name.
                if (listener != null && !(listener instanceof Activity && ((Activity) listener).isDestroyed())) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(AppNotification.class.getName(), notification);
                    listener.onTaskStatusChanged(notification.getFlag(), bundle);
                }
            }
        });
    }

    // ---- device ----

    public boolean isPermissionGranted(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public String getLanguage(Context context) {
        // Reads the device's default locale; the Context argument is not used.
        return Locale.getDefault().getLanguage();
    }

    public boolean isEnglishLanguage(Context context) {
        return "en".equals(getLanguage(context));
    }

    /**
     * What the app calls a task.
     */
    public String callTaskas(Context context) {
        return Restring.getString(context, R.string.call_task_as);
    }

    public void loadCredentials(Context context, EditText etUsername) {
        // The username kept at logout comes first, then the stored fleet's login id; with neither,
        // the field is left untouched.
        String username = prefs(context).getString(KEY_USERNAME, "");
        if (Utils.isEmpty(username)) {
            FleetInfo info = getFleetInfo();
            username = info != null ? Utils.assign(info.getLogin_id()) : "";
        }
        if (!username.isEmpty()) {
            etUsername.setText(username);
            // Places the caret after the filled name.
            etUsername.setSelection(username.length());
        }
    }

    public void logFirebaseEvent(String event) {
        logFirebaseEvent(event, null);
    }

    public void logFirebaseEvent(String event, Bundle bundle) {
        // The event and each Bundle pair become one line: event login with key id set to 7 gives
        // "login id=7".
        StringBuilder line = new StringBuilder(event);
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                line.append(' ').append(key).append('=').append(bundle.get(key));
            }
        }
        Log.i(TAG, "event: " + line);
        // Crashlytics is used only once a FirebaseApp exists for the bound Context; before that
        // the event goes only to the local log.
        if (appContext != null && !FirebaseApp.getApps(appContext).isEmpty()) {
            try {
                FirebaseCrashlytics.getInstance().log(line.toString());
            } catch (Exception e) {
                Log.e(TAG, "crashlytics log failed: " + e.getMessage());
            }
        }
    }

    // ---- connectivity and caching ----

    public void notifyStateChange(Constants.StateChange stateChange, boolean value) {
        if (stateChange == Constants.StateChange.NETWORK_STATE_CHANGED) {
            // Other kinds of state change are ignored here.
            networkConnected = value;
        }
    }

    private boolean isNetworkConnected(Context context) {
        // A receiver report wins; until the first one arrives, the system's active network is
        // asked.
        if (networkConnected != null) {
            return networkConnected;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /**
     * Changes are kept on the device when the fleet's caching is on and there is no network.
     */
    public boolean isCachingRequired(Context context) {
        // Both must hold: caching switched on for the fleet and no network. With the network up,
        // nothing is cached.
        return prefs(context).getBoolean(KEY_CACHING, false) && !isNetworkConnected(context);
    }

    /**
     * After a failed call: cache when caching is on and the server could not be reached.
     */
    public boolean isCachingRequired(Context context, int statusCode) {
        // Only NETWORK_ERROR and 502, 503 or 504 count as unreachable: with caching on, a 503
        // gives true, while a 401 is a real answer and gives false.
        boolean unreachable = statusCode == APIError.NETWORK_ERROR
                || statusCode == 502 || statusCode == 503 || statusCode == 504;
        return prefs(context).getBoolean(KEY_CACHING, false) && unreachable;
    }

    // ---- location service ----

    /**
     * Stops the location update service and starts it again while a session token is stored.
     */
    public void restartLocationUpdateService(Context context) {
        // Binds appContext first, because the Intent below is built from it.
        prefs(context);
        Intent intent = new Intent(appContext, LocationUpdateService.class);
        // Stopped in every case, so with an empty token the service ends and is not started again.
        appContext.stopService(intent);
        if (Dependencies.getAccessToken(appContext).trim().isEmpty()) {
            return;
        }
        try {
            appContext.startService(intent);
        } catch (IllegalStateException e) {
            // Android refuses background starts in some states.
            Log.e(TAG, "location service not started: " + e.getMessage());
        }
    }

    // ---- session ----

    public void askUserToLogout(final Activity activity) {
        new OptionsDialog.Builder(activity)
                .message(R.string.logout_confirm_message)
                .positiveButton(R.string.logout)
                .negativeButton(R.string.cancel_text)
                .listener(new OptionsDialog.Listener() {
                    @Override
                    public void performPositiveAction(int purpose, Bundle bundle) {
                        fleetLogout(activity);
                    }

                    @Override
                    public void performNegativeAction(int purpose, Bundle bundle) {
                    }
                })
                .build()
                .show();
    }

    /**
     * Only a successful server logout ends the session; when the call fails, nothing changes on
     * the device.
     */
    private void fleetLogout(final Activity activity) {
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .build();
        RestClient.getApiInterface(activity).fleetLogout(Dependencies.getStringLocale(activity), commonParams.getMap())
                .enqueue(new ResponseResolver<CommonResponse>(activity, true, true) {
                    @Override
                    public void success(CommonResponse commonResponse) {
                        invalidateSession(activity, true);
                    }

                    @Override
                    public void failure(APIError error) {
                    }
                });
    }

    /**
     * Ends the session on the device (token, login data, fleet, status, location service) and
     * opens the sign-in screen on a new task. The username stays for the sign-in form. Both
     * callers end the session the same way, whatever the flag.
     */
    public void invalidateSession(Activity activity, boolean isLogout) {
        // Ends the session on the device and opens the sign-in screen on a new task.
        Prefs prefs = prefs(activity);
        FleetInfo info = getFleetInfo();
        // The login id is saved before fleetInfo is cleared below, so loadCredentials can refill
        // the sign-in form.
        if (info != null && !Utils.isEmpty(info.getLogin_id())) {
            prefs.save(KEY_USERNAME, info.getLogin_id());
        }
        activity.stopService(new Intent(activity, LocationUpdateService.class));
        Dependencies.saveAccessToken(activity, "");
        prefs.remove("login_data");
        prefs.remove("fleet_id");
        prefs.save("login_status", false);
        // Off duty again, so a new sign-in starts with status changes blocked until the fleet goes
        // on duty.
        prefs.save(KEY_FLEET_STATUS, false);
        // Cleared in memory; the next getFleetInfo reads storage again.
        fleetInfo = null;

        Intent intent = new Intent(activity, LauncherActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every activity of the old task, so Back cannot
        // return to a signed-in screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
