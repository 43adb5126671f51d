/*
 * Runs a password-recovery screen where the user enters either an email or a country dial code
 * plus a phone number, then submits a reset request. init wires the views and a country picker,
 * and seeds the dial code from the SIM. onStart pre-fills the email from the "email" argument.
 * onClick sends a submit through email or phone validation before callForgotApi posts the request.
 * On success an alert is shown, and dismissing it returns to sign-in through the host
 * LauncherActivity. One static instance is shared through getInstance and setInstance.
 */
package com.obvalin.fragment.launcher;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.kwik.messenger.R;
import com.mukesh.countrypicker.Country;
import com.mukesh.countrypicker.CountryPicker;
import com.mukesh.countrypicker.CountryPickerListener;
import com.obvalin.LauncherActivity;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Dependencies;
import com.obvalin.appdata.Restring;
import com.obvalin.dialog.AlertDialog;
import com.obvalin.dialog.OptionsDialog;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.structure.BaseFragmentX;
import com.obvalin.utility.Log;
import com.obvalin.utility.Utils;

public class ForgotPasswordFragment extends BaseFragmentX implements View.OnClickListener,
        OptionsDialog.Listener, TextView.OnEditorActionListener, CountryPickerListener {
    private static final String TAG = "ForgotPasswordFragment";
    private EditText etEmail, etPhone;
    private TextView tvCountryCode;
    private Button btnSubmit;
    private LauncherActivity activity;
    /**
     * Cached across calls so getInstance hands back the same fragment object each time until
     * setInstance replaces it.
     */
    private static ForgotPasswordFragment forgotPasswordFragment;
    /**
     * Held as a final int so it can serve as a case label in onClick.
     */
    private final int iSubmit = R.id.btnSubmit;
    private CountryPicker countryPicker;

    public static ForgotPasswordFragment getInstance(Bundle bundle) {
        if (forgotPasswordFragment == null) {
            forgotPasswordFragment = new ForgotPasswordFragment();
        }

        if (forgotPasswordFragment.getArguments() == null && bundle != null) {
            forgotPasswordFragment.setArguments(bundle);
        }
        return forgotPasswordFragment;
    }

    public ForgotPasswordFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a LauncherActivity; any other host makes this cast throw
        // ClassCastException.
        activity = (LauncherActivity) context;
    }

    /**
     * Replaces the cached instance; the argument must be a ForgotPasswordFragment or the cast
     * throws.
     */
    public static void setInstance(Fragment fragment) {
        forgotPasswordFragment = (ForgotPasswordFragment) fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.obvalin.R.layout.fragment_forgot_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        init(view);
    }

    private void init(View view) {
        Log.e(TAG, "init");
        etEmail = view.findViewById(com.obvalin.R.id.etEmail);
        etEmail.setOnEditorActionListener(this);
        btnSubmit = view.findViewById(R.id.btnSubmit);
        tvCountryCode = view.findViewById(com.obvalin.R.id.tvCountryCode);
        etPhone = view.findViewById(com.obvalin.R.id.etPhone);
        Country country = Country.getCountryFromSIM(activity);
        // Falls back to "+234" when no country can be read from the SIM.
        tvCountryCode.setText(country != null ? country.getDialCode() : "+234");
        btnSubmit.setOnClickListener(this);
        tvCountryCode.setOnClickListener(this);
        setStrings(view);
        // Built eagerly here; onClick rebuilds it if the field is null.
        countryPicker = CountryPicker.newInstance(getString(com.obvalin.R.string.select_country));
        countryPicker.setCountriesList(Utils.getCountryList());
        countryPicker.setListener(this);
    }

    private void setStrings(View view) {
        // An exception on any of these lookups skips the remaining labels and is only printed.
        try {
            ((TextView) view.findViewById(com.obvalin.R.id.tvInformationText)).setText(Restring.getString(activity, com.obvalin.R.string.enter_your_forgot_password_information));
            ((TextView) view.findViewById(com.obvalin.R.id.tvForgotPasswordText)).setText(Restring.getString(activity, com.obvalin.R.string.forgot_password));
            btnSubmit.setText(Restring.getString(activity, com.obvalin.R.string.send));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // With no arguments set, getArguments() returns null; the resulting exception is
            // caught, which also skips the hint and cursor setup below.
            String email = getArguments().getString("email", "");
            // An argument that is not a valid email leaves the field empty rather than pre-filled.
            etEmail.setText(Utils.assign(Utils.isEmailValid(email) ? email : ""));
            etEmail.setHint(Restring.getString(activity, com.obvalin.R.string.email));
            Utils.adjustCursor(etEmail);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case com.obvalin.R.id.tvCountryCode:
                Utils.hideSoftKeyboard(activity, tvCountryCode);
                // Recreates the picker with the same title, countries and listener when none
                // exists.
                if (countryPicker == null) {
                    countryPicker = CountryPicker.newInstance(getString(com.obvalin.R.string.select_country));
                    countryPicker.setCountriesList(Utils.getCountryList());
                    countryPicker.setListener(this);
                }
                countryPicker.show(activity.getSupportFragmentManager(), "COUNTRY_PICKER");
                break;
            case iSubmit:
                AppManager.getInstance().logFirebaseEvent("sign_in_forgot_password_submit");
                // Email takes precedence: if both fields are filled, only the email path runs and
                // the phone is ignored.
                if (etEmail.getText().toString().isEmpty() && etPhone.getText().toString().isEmpty()) {
                    Utils.snackBar(activity, getString(com.obvalin.R.string.pls_enter_email_phone));
                } else if (!etEmail.getText().toString().isEmpty()) {
                    sendRequestToResetPassword();
                } else {
                    // Reached only with an empty email and a non-empty phone; isValid shows its
                    // own error on failure.
                    if(isValid())
                    callForgotApi(false);
                }
                break;
        }
    }

    /**
     * A valid email goes to callForgotApi(true); otherwise an error is set on the email field and
     * nothing is sent.
     */
    private void sendRequestToResetPassword() {
        if (Utils.isEmailValid(Utils.get(etEmail))) {
            callForgotApi(true);
        } else {
            try {
                Utils.setErrorOn(etEmail, Restring.getString(activity, com.obvalin.R.string.please_enter_valid_email_text));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reached only through performPositiveAction with request code 606. Locks the button, then
     * posts the email with the locale to fleetForgotPassword. A failure unlocks the button; a
     * success shows the server message and relabels the button without making it clickable again.
     */
    private void performResetPasswordAction() {
        lockVisibilityAccess(true);
        ResponseResolver<CommonResponse> resolver = new ResponseResolver<CommonResponse>(activity, false, true) {

            @Override
            public void success(CommonResponse commonResponse) {
                new AlertDialog.Builder(activity)
                        .message(commonResponse.getMessage())
                        .listener(new AlertDialog.Listener() {
                            @Override
                            public void performPostAlertAction(int requestCode, Bundle bundle) {
                                performBackAction();
                            }
                        }).build().show();

                try {
                    btnSubmit.setText(Restring.getString(activity, com.obvalin.R.string.done_capital_text));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(APIError error) {
                lockVisibilityAccess(false);
            }

        };
        CommonParams params = new CommonParams.Builder()
                .add("email", Utils.get(etEmail))
                .build();
        RestClient.getApiInterface(activity).fleetForgotPassword(Dependencies.getStringLocale(activity), params.getMap()).enqueue(resolver);
    }

    /**
     * true makes the button unclickable with a please-wait label; false restores clickability and
     * the submit label.
     */
    private void lockVisibilityAccess(boolean enable) {
        btnSubmit.setClickable(!enable);
        try {
            btnSubmit.setText(Restring.getString(activity, enable ? com.obvalin.R.string.please_wait_text : com.obvalin.R.string.submit));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void performBackAction() {
        activity.showSignInScreen(this, false);
    }

    @Override
    public void performPositiveAction(int requestCode, Bundle bundle) {
        if (requestCode == 606)
            performResetPasswordAction();
    }

    @Override
    public void performNegativeAction(int requestCode, Bundle bundle) {

    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // The keyboard's Done action acts as a submit tap; returning false leaves the default
        // editor handling in place.
        if (i == EditorInfo.IME_ACTION_DONE) {
            btnSubmit.performClick();
        }
        return false;
    }

    @Override
    public void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID) {
        // The picked dial code replaces the current one and becomes the prefix used in
        // callForgotApi.
        tvCountryCode.setText(dialCode);
        Utils.hideSoftKeyboard(activity, tvCountryCode);
        countryPicker.dismiss();
    }

    /**
     * Checks that a dial code is present before checking the phone format, so at most one error
     * shows per attempt.
     */
    private boolean isValid() {
        if (tvCountryCode.getText().toString().isEmpty()) {
            Utils.snackBar(activity, getString(com.obvalin.R.string.enter_country_code));
            return false;
        } else if (!Utils.isValidPhoneNumber(Utils.get(etPhone))) {
            Utils.setErrorOn(etPhone, Restring.getString(activity, com.obvalin.R.string.invalid_phone_number));
            return false;
        }
        return true;
    }

    /**
     * Every request carries is_driver=true plus either email or phone_no, and both cases use the
     * forgotPasswordViaPhone endpoint.
     */
    private void callForgotApi(Boolean isEmailApiCalling) {
        CommonParams params = new CommonParams.Builder().add("is_driver",true)
                .build();
        if(isEmailApiCalling)
            params.getMap().put("email",etEmail.getText().toString());
        else {
            // Joins dial code and digits with no separator, e.g. "+234" and "8012345678" give
            // "+2348012345678".
            params.getMap().put("phone_no", tvCountryCode.getText().toString() + etPhone.getText().toString());
        }
        RestClient.getApiInterface(activity).forgotPasswordViaPhone(params.getMap())
                .enqueue(new ResponseResolver<CommonResponse>(activity, true, true) {
                    @Override
                    protected void success(CommonResponse response) {
                        // As in performResetPasswordAction, closing the alert sends the user back
                        // to the sign-in screen.
                        new AlertDialog.Builder(activity)
                                .message(response.getMessage())
                                .listener(new AlertDialog.Listener() {
                                    @Override
                                    public void performPostAlertAction(int requestCode, Bundle bundle) {
                                        performBackAction();
                                    }
                                }).build().show();
                    }

                    @Override
                    protected void failure(APIError error) {

                    }
                });
    }
}
