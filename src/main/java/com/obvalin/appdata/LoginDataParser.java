/*
 * Turns a LoginData response into stored app state and the next screen. parseLoginData checks the
 * first FleetInfo, stores fleet ID, access token and fleet info, and pushes feature flags into
 * AppManager. It then either shows an update popup or goes straight to enBundleAndPassData, which
 * picks the next activity from terms consent, registration status, background-check, taxi-task and
 * Stripe fields. Failures go back to the host activity as numeric codes through
 * OnLoginFailedListener. Accepting the terms calls the consent API, whose success saves the
 * updated fleet info and runs the routing again.
 */
package com.obvalin.appdata;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obvalin.HomeActivity;
import com.obvalin.R;
import com.obvalin.activities.BackgroundCheckActivity;
import com.obvalin.activities.OTPActivity;
import com.obvalin.activities.StripeActivity;
import com.obvalin.activities.TaxiActivity;
import com.obvalin.activities.VerificationActivity;
import com.obvalin.dialog.AlertDialog;
import com.obvalin.dialog.OptionsDialog;
import com.obvalin.dialog.TermsConditionDialog;
import com.obvalin.listener.OnLoginFailedListener;
import com.obvalin.model.FleetInfo;
import com.obvalin.model.LoginData;
import com.obvalin.model.Popup;
import com.obvalin.model.Task;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.utility.Log;
import com.obvalin.utility.Prefs;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

import retrofit2.Call;

public class LoginDataParser {

    private final String TAG = getClass().getSimpleName();
    /**
     * Serves as context for Prefs, as host for dialogs and transitions, and as the login-failure
     * listener.
     */
    private Activity activity;

    public LoginDataParser(Activity activity) {
        this.activity = activity;
    }

    public void parseLoginData(LoginData loginData) {
        AppManager appManager = AppManager.getInstance();
        // Saved before any check, so the flag stays true even when an error code is reported
        // below.
        Prefs.with(activity).save("login_status", true);
        FleetInfo fleetInfo = null;
        // The try spans all later steps, including dialog display and activity transitions. A null
        // popup, an empty fleet list or any other runtime failure is therefore reported as code
        // 802.
        try {
            fleetInfo = loginData.getFleetInfo().get(0);
            Popup popup = loginData.getPopup();
            // A popup without a title counts as no update, so login goes straight to routing.
            if (popup.getTitle() == null) {
                popup = null;
            }
            boolean isUpdateAvailable = popup != null;

            // Only reached when the list's first element is itself null; an empty list has already
            // thrown.
            if (fleetInfo == null) {
                throwLoginError(801, "FleetInfo = null.");
                return;
            }

            if (fleetInfo.getAccess_token() == null) {
                throwLoginError(803, "Access token not found in FleetInfo");
                return;
            }

            // saveFleetInfo below reads the stored LoginData, so the caller must have saved it
            // beforehand.
            Dependencies.saveFleetId(activity, fleetInfo.getFleet_id());
            Dependencies.saveAccessToken(activity, fleetInfo.getAccess_token());

            AppManager.getInstance().setFleetInfo(fleetInfo);
            Dependencies.saveFleetInfo(activity, fleetInfo);
            Utils.setFreshChatData(activity, fleetInfo);

            appManager.setLocationMode(activity, fleetInfo.getLocationModeType());

            // Integer status flags count as on only when exactly 1.
            appManager.setRouting(activity, fleetInfo.getRoutingStatus() == 1);
            appManager.setInvoicingModule(activity, fleetInfo.getInvoicingModuleStatus() == 1);
            appManager.setCaching(activity, fleetInfo.getApp_caching() == 1);
            appManager.setUdpMode(activity, fleetInfo.isUdpEnable());

            // Show update dialog
            if (isUpdateAvailable) {
                // Routing is deferred to the dialog: the optional dialog's cancel continues to
                // enBundleAndPassData, while the forced dialog never does.
                analyseUpdate(popup, fleetInfo);
            } else {
                enBundleAndPassData(fleetInfo);
            }

        } catch (Exception e) {
            e.printStackTrace();
            throwLoginError(802, Restring.getString(activity, R.string.failed_to_extract_login_data));
        }
        // Reached after a caught exception as well, but not after the 801 and 803 early returns.
        Log.e(TAG, "LOGIN PHASE COMPLETED SUCCESSFULLY");
    }

    private void analyseUpdate(final Popup popup, final FleetInfo fleetInfo) {
        String title = popup.getTitle();
        String text = popup.getText();
        final String url = popup.getApp_url();
        // A null is_force throws here. Because this runs synchronously inside parseLoginData's
        // try, that ends as error 802.
        boolean isForce = popup.getIs_force().equals("1");
        if (isForce) {
            // The single button only opens the store URL, so a forced update stops the login flow
            // on this dialog.
            new AlertDialog.Builder(activity)
                    .purpose(604)
                    .title(title)
                    .message(text)
                    .button(R.string.update_text)
                    .listener(new AlertDialog.Listener() {
                        @Override
                        public void performPostAlertAction(int purpose, Bundle bundle) {
                            Utils.redirectUserToUrl(activity, url);
                        }
                    })
                    .build()
                    .show();
        } else {
            new OptionsDialog.Builder(activity)
                    .purpose(603)
                    .title(title)
                    .message(text)
                    .positiveButton(R.string.update_text)
                    .negativeButton(R.string.cancel_text)
                    .listener(new OptionsDialog.Listener() {
                        @Override
                        public void performPositiveAction(int purpose, Bundle bundle) {
                            Utils.redirectUserToUrl(activity, url);
                        }

                        @Override
                        public void performNegativeAction(int purpose, Bundle bundle) {
                            // Skip the update and continue with the login flow
                            enBundleAndPassData(fleetInfo);
                        }
                    })
                    .build()
                    .show();
        }
    }

    private void throwLoginError(int errorCode, String message) {
        // If the activity does not implement the listener, the error is dropped without notice.
        if (activity instanceof OnLoginFailedListener) {
            OnLoginFailedListener callback = (OnLoginFailedListener) activity;
            callback.onLoginFailed(errorCode, message);
        }
    }

    public void enBundleAndPassData(FleetInfo fleetInfo) {


        // isRelease is constant true, so the fleet ID is always set as the Crashlytics user ID.
        if (Config.isRelease()) {
            sendDataToFabric(fleetInfo);
        }

        // Check the registration status to decide the next activity

        if (fleetInfo.showTermsAndConditions() && fleetInfo.isTNCEnabled()) {
            showTermsAndCondition(fleetInfo);
        } else {
            // Status 1 goes to background check, taxi, Stripe or home; status 2 goes to OTP; 4 or
            // 7 may go to background check; everything else goes to verification.
            if (fleetInfo.getRegistration_status() == 1) {
                // Background check needs all of these: check enabled, authorization pending, and
                // non-empty signup template data.
                if (fleetInfo.isCheckrEnable() && fleetInfo.isCheckerAuthorizationPending() && fleetInfo.getSignup_template_data() != null && !fleetInfo.getSignup_template_data().isEmpty()) {
                    Transition.transit(activity, BackgroundCheckActivity.class);
                } else {

                    // Saved before the taxi check because getFleetStatus below reads this value
                    // back.
                    boolean isAvailable = Utils.toInt(fleetInfo.getIs_available()) == 1;
                    AppManager.getInstance().setFleetStatus(activity, isAvailable);

                    // getTaxiTask only gates this branch; the bundle carries
                    // fleetInfo.getTaxiTask(). An unavailable fleet falls through to Stripe or
                    // home even with an active taxi task.
                    if (fleetInfo.isTaxiTask() && getTaxiTask(fleetInfo) != null && AppManager.getInstance().getFleetStatus(activity)) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable(Task.class.getName(), fleetInfo.getTaxiTask());
                        Transition.transit(activity, TaxiActivity.class, bundle);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable(FleetInfo.class.getName(), fleetInfo);
                        bundle.putInt("button_type", 0);
                        // Stripe setup is shown only while the user has not chosen to skip it,
                        // which is stored as "skip_stripe_connect".
                        if (fleetInfo.isStripeConnect() && fleetInfo.isBankInfoRequired() && !Dependencies.isStripeConnectSkipped(activity)) {
                            Transition.transit(activity, StripeActivity.class, bundle);
                        } else {
                            Transition.transit(activity, HomeActivity.class, bundle);
                        }
                    }
                }
            } else if (fleetInfo.getRegistration_status() == 2) {
                // Status 2 routes to OTP entry, carrying the fleet info.
                Bundle bundle = new Bundle();
                bundle.putParcelable(FleetInfo.class.getName(), fleetInfo);
                Transition.transit(activity, OTPActivity.class, bundle);
            } else if ((fleetInfo.getRegistration_status() == 7 || fleetInfo.getRegistration_status() == 4)
                    && fleetInfo.isCheckrEnable() && fleetInfo.isCheckerAuthorizationPending()
                    && fleetInfo.getSignup_template_data() != null && !fleetInfo.getSignup_template_data().isEmpty()) {
                // For statuses 4 and 7 this needs the same three background-check conditions as
                // status 1.
                Transition.transit(activity, BackgroundCheckActivity.class);
            } else {
                // Also covers 4 and 7 when the background-check conditions fail, plus any unlisted
                // status.
                Bundle bundle = new Bundle();
                bundle.putParcelable(FleetInfo.class.getName(), fleetInfo);
                Transition.transit(activity, VerificationActivity.class, bundle);
            }
        }
    }

    /**
     * Returns the first task in list order whose status is STARTED or ARRIVED, or null when none
     * is.
     */
    private Task getTaxiTask(FleetInfo fleetInfo) {
        Task taxiTask = null;
        for (Task task : fleetInfo.getTaxiTaskList()) {
            Constants.TaskStatus taskStatus = task.getTaskStatus();
            if (taskStatus == Constants.TaskStatus.STARTED || taskStatus == Constants.TaskStatus.ARRIVED) {
                taxiTask = task;
                break;
            }
        }
        return taxiTask;
    }

    /**
     * The dialog's only button records consent through updateFleetConsent.
     */
    private void showTermsAndCondition(final FleetInfo fleetInfo) {
        new TermsConditionDialog.Builder(activity)
                .button(R.string.agree_text)
                .termUrl(fleetInfo.getTNCUrl())
                .listener(new TermsConditionDialog.Listener() {
                    @Override
                    public void performPostAlertAction(int purpose, Bundle bundle) {
                        updateFleetConsent(fleetInfo);
                    }
                })
                .build()
                .show();
    }

    /**
     * Sends the saved access token with terms_and_conditions=1, plus the locale string from
     * getStringLocale.
     */
    private void updateFleetConsent(final FleetInfo fleetInfo) {
        Call<CommonResponse> call;
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .add("terms_and_conditions", 1)
                .build();

        call = RestClient.getApiInterface(activity).updateFleetConsent(Dependencies.getStringLocale(activity), commonParams.getMap());
        call.enqueue(new ResponseResolver<CommonResponse>(activity, false, false) {
            @Override
            public void success(CommonResponse commonResponse) {
                // The flag is set locally only after the server accepts. Saving replaces the
                // stored fleet list, and routing then runs again with the updated info.
                fleetInfo.setTermsAndCondition(1);
                Dependencies.saveFleetInfo(activity, fleetInfo);

                enBundleAndPassData(fleetInfo);
            }

            @Override
            public void failure(APIError error) {

            }
        });
    }

    private void sendDataToFabric(FleetInfo fleetInfo) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setUserId(Utils.assign(fleetInfo.getFleet_id()));
    }
}
