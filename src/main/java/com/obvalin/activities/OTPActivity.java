/*
 * Runs the screen where a user enters a four-digit verification code, one digit per box. onCreate
 * reads a FleetInfo from saved state or the launch extras, wires the views, sets localized labels,
 * starts the SMS Retriever and a 60-second countdown before resend is offered. The receiver
 * registered in onResume fills the boxes from an incoming message, and the text watchers move
 * focus and press verify once the fourth box gets a digit. A successful verify either passes the
 * FleetInfo on with its registration status or runs a login by access token. Resend restarts the
 * countdown, and logout asks for confirmation first.
 */
package com.obvalin.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.obvalin.R;
import com.obvalin.appdata.Constants;
import com.obvalin.appdata.Dependencies;
import com.obvalin.appdata.LoginDataParser;
import com.obvalin.appdata.Restring;
import com.obvalin.dialog.OptionsDialog;
import com.obvalin.location.LocationUtils;
import com.obvalin.model.FleetInfo;
import com.obvalin.model.LoginData;
import com.obvalin.model.UniversalPojo;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.Log;
import com.obvalin.utility.Utils;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;

/**
 * Serves as its own click listener for verify and resend only; the logout view reaches
 * askUserToLogout through the public logout(View) method instead.
 */
public class OTPActivity extends BaseActivity implements View.OnClickListener, Constants {
    /**
     * onClick compares the clicked view's id against these two constants with an if/else chain.
     */
    private static final int iVerify = R.id.btnVerify;
    private static final int iResendOTP = R.id.tvResendOTP;
    private final String TAG = OTPActivity.class.getName();
    private EditText etOTP1, etOTP2, etOTP3, etOTP4;
    private Button btnVerify;
    private TextView tvResendOTP, tvTimer,tvLogout;
    /**
     * Null when neither the saved state nor the launch extras carry a FleetInfo under its class
     * name; a successful verify then falls through to loginViaAccessToken.
     */
    private FleetInfo fleetInfo;
    private SmsRetrieverClient client;
    /**
     * Non-null only between onResume and onPause; onPause nulls it, so the next onResume registers
     * a fresh instance.
     */
    private MySMSBroadcastReceiver smsReceiver;
    /**
     * Holds the most recently started resend countdown; each setCountdownTimer call assigns a new
     * one.
     */
    private CountDownTimer countDownTimer;
    /**
     * Built once in onCreate to match only the SMS retrieved action and reused for every
     * registration in onResume.
     */
    private IntentFilter intentFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        client = SmsRetriever.getClient(this);
        intentFilter = new IntentFilter();
        intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
        try {
            // When savedInstanceState is non-null, only it is read and the intent extras are not
            // consulted.
            if (savedInstanceState == null) {
                savedInstanceState = getIntent().getExtras();
            }
            if (savedInstanceState != null) {
                fleetInfo = savedInstanceState.getParcelable(FleetInfo.class.getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // initData must run first, because setFilters, setStrings and setCountdownTimer all use
        // the view fields it assigns.
        initData();
        setFilters();
        setStrings();
        // The retriever starts here, while its receiver is registered in onResume, which the
        // lifecycle runs after onCreate.
        autoReadSMS();
        setCountdownTimer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (smsReceiver == null)
            smsReceiver = new MySMSBroadcastReceiver();
        // Registered on the application context, so onPause must unregister through that same
        // context.
        getApplicationContext().registerReceiver(smsReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (smsReceiver != null) {
            getApplicationContext().unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
    }

    /**
     * Hides the resend link and shows the timer, ticks once per second for 60 seconds, then swaps
     * the two back. Runs in onCreate and again after each successful resend.
     */
    private void setCountdownTimer() {
        tvResendOTP.setVisibility(View.GONE);
        tvTimer.setVisibility(View.VISIBLE);
        final String message = getString(R.string.resend_otp_timer);
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                // For example, with 59000 ms left the timer reads the resend message followed by
                // "00:59".
                tvTimer.setText(message + " " + hmsTimeFormatter(millisUntilFinished));
            }

            public void onFinish() {
                tvTimer.setVisibility(View.GONE);
                tvResendOTP.setVisibility(View.VISIBLE);
            }
        };
        countDownTimer.start();

    }


    /**
     * Splits the time into whole minutes and the seconds left over. For 75000 ms that gives 1
     * minute and 75 − 60 = 15 seconds, so "01:15"; seconds truncate, so 59999 ms gives "00:59".
     */
    private String hmsTimeFormatter(long milliSeconds) {
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(milliSeconds),
                TimeUnit.MILLISECONDS.toSeconds(milliSeconds) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliSeconds)));
    }

    /**
     * Every label goes through Restring rather than being taken straight from resources; the title
     * and the code prompt are looked up only here.
     */
    private void setStrings() {
        ((TextView) findViewById(R.id.tvVerifyMobileTitle)).setText(Restring.getString(this, R.string.verify_mobile_number));
        ((TextView) findViewById(R.id.tvEnterOtpLabel)).setText(Restring.getString(this, R.string.otp_message));
        tvResendOTP.setText(Restring.getString(this, R.string.resend_otp));
        btnVerify.setText(Restring.getString(this, R.string.verify));
        tvLogout.setText(Restring.getString(this,R.string.logout));
    }

    /**
     * Assigns the view fields; only verify and resend get this activity as their click listener.
     */
    private void initData() {
        etOTP1 = findViewById(R.id.etOTP1);
        etOTP2 = findViewById(R.id.etOTP2);
        etOTP3 = findViewById(R.id.etOTP3);
        etOTP4 = findViewById(R.id.etOTP4);
        btnVerify = findViewById(R.id.btnVerify);
        tvResendOTP = findViewById(R.id.tvResendOTP);
        tvLogout = findViewById(com.kwik.messenger.R.id.tvLogout);
        tvTimer = findViewById(R.id.tvTimer);
        Log.i("messsage", "==" + (fleetInfo != null ? fleetInfo.getFleet_signup_otp_message() : null));
        Utils.setOnClickListener(this, btnVerify,tvResendOTP);
    }

    /**
     * Each box gets a watcher that moves focus as text changes and a key listener that steps back
     * when delete is pressed on an empty box.
     */
    private void setFilters() {
        etOTP1.addTextChangedListener(new GenericTextWatcher(etOTP1));
        etOTP2.addTextChangedListener(new GenericTextWatcher(etOTP2));
        etOTP3.addTextChangedListener(new GenericTextWatcher(etOTP3));
        etOTP4.addTextChangedListener(new GenericTextWatcher(etOTP4));

        etOTP1.setOnKeyListener(new GenericKeyListener(etOTP1));
        etOTP2.setOnKeyListener(new GenericKeyListener(etOTP2));
        etOTP3.setOnKeyListener(new GenericKeyListener(etOTP3));
        etOTP4.setOnKeyListener(new GenericKeyListener(etOTP4));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == iVerify) {
            validate();
        } else if (id == iResendOTP) {
            resendOTP();
        }
    }

    /**
     * Checks the boxes from the fourth down to the first, so when several are empty the focus ends
     * on the leftmost one. For example, with boxes 2 and 4 empty, focus lands on box 2. A snackbar
     * is raised for each empty box, and cancel is only true once focusView has been set.
     */
    private void validate() {
        View focusView = null;
        boolean cancel = false;

        if (TextUtils.isEmpty(etOTP4.getText().toString())) {
            Utils.snackBar(this, Restring.getString(this, R.string.verification_code_field_required), 0);
            focusView = etOTP4;
            cancel = true;
        }
        if (TextUtils.isEmpty(etOTP3.getText().toString())) {
            Utils.snackBar(this, Restring.getString(this, R.string.verification_code_field_required), 0);
            focusView = etOTP3;
            cancel = true;
        }
        if (TextUtils.isEmpty(etOTP2.getText().toString())) {
            Utils.snackBar(this, Restring.getString(this, R.string.verification_code_field_required), 0);
            focusView = etOTP2;
            cancel = true;
        }
        if (TextUtils.isEmpty(etOTP1.getText().toString())) {
            Utils.snackBar(this, Restring.getString(this, R.string.verification_code_field_required), 0);
            focusView = etOTP1;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            verifyOTP();
        }
    }

    /**
     * Verify, resend and logout stay unclickable while the request is in flight, which blocks
     * duplicate submissions. A failure of the verify or of the login after it re-enables them.
     * The code is the four boxes joined in order.
     */
    private void verifyOTP() {
        btnVerify.setClickable(false);
        btnVerify.setText(Restring.getString(this, R.string.verifying));
        tvResendOTP.setClickable(false);
        tvLogout.setClickable(false);
        String OTP = etOTP1.getText().toString()+etOTP2.getText().toString()+
                etOTP3.getText().toString()+etOTP4.getText().toString();
        CommonParams.Builder builder = new CommonParams.Builder()
                .add("otp", OTP)
                .add("access_token", Dependencies.getAccessToken(this))
                ;
        Call<CommonResponse> responseCall = RestClient.getApiInterface(OTPActivity.this).verifyOTP(Dependencies.getStringLocale(this), builder.build().getMap());
        responseCall.enqueue(new ResponseResolver<CommonResponse>(this, false, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                // A FleetInfo with a name takes the registration status from the response and is
                // handed to LoginDataParser; otherwise the account data is fetched by an
                // access-token login.
                if(fleetInfo!=null && fleetInfo.getName() != null){
                    UniversalPojo universalPojo = commonResponse.toResponseModel(UniversalPojo.class);
                    fleetInfo.setRegistration_status(universalPojo.getRegistration_status());
                    new LoginDataParser(OTPActivity.this).enBundleAndPassData(fleetInfo);
                }else {
                    loginViaAccessToken();
                }
            }

            @Override
            public void failure(APIError error) {
                btnVerify.setClickable(true);
                btnVerify.setText(Restring.getString(OTPActivity.this, R.string.verify));
                tvResendOTP.setClickable(true);
                tvLogout.setClickable(true);
            }
        });
    }

    /**
     * Sends only the access token. On success it shows the server's message and restarts the
     * countdown, and on failure nothing changes, so the resend link stays visible.
     */
    private void resendOTP() {
        CommonParams.Builder  builder = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                ;
        Call<CommonResponse> responseCall = RestClient.getApiInterface(this).resendOTP(Dependencies.getStringLocale(this), builder.build().getMap());
        responseCall.enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                Utils.snackBar(OTPActivity.this,commonResponse.getMessage(),1);
                setCountdownTimer();
            }

            @Override
            public void failure(APIError error) {

            }
        });

    }

    /**
     * Has the single View parameter that a layout click attribute needs, and ignores the view.
     */
    public void logout(View view) {
        askUserToLogout();
    }

    /**
     * When the app manager reports that caching is required, logout is refused with the
     * no-internet message. Otherwise a dialog asks first: yes calls performLogoutAction, and no
     * only logs an event.
     */
    private void askUserToLogout() {
        getAppManager().logFirebaseEvent("task_list_action_icon_logout");
        if (getAppManager().isCachingRequired(this)) {
            Utils.snackBar(this, Restring.getString(this, R.string.not_connected_to_internet_text), 0);
        } else {
            new OptionsDialog.Builder(this).listener(new OptionsDialog.Listener() {
                @Override
                public void performPositiveAction(int purpose, Bundle backpackData) {
                    performLogoutAction(OTPActivity.this);
                }

                @Override
                public void performNegativeAction(int purpose, Bundle backpackData) {
                    getAppManager().logFirebaseEvent("task_list_action_icon_logout_no");
                }
            }).build().show();
        }
    }
    /**
     * The session is invalidated only when the server confirms the logout; on failure the user
     * stays on this screen.
     */
    private void performLogoutAction(final Activity activity) {
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .build();
        Call<CommonResponse> responseCall = RestClient.getApiInterface(activity).fleetLogout(Dependencies.getStringLocale(OTPActivity.this), commonParams.getMap());
        responseCall.enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                getAppManager().invalidateSession(activity, false);
            }

            @Override
            public void failure(APIError error) {
            }
        });

    }
    /**
     * Sends the token with device, version, battery and location details; latitude and longitude
     * are the static LocationUtils values as they stand at call time. The reply is handled by
     * getResponseResolver.
     */
    private void loginViaAccessToken() {
        Log.e(TAG, "loginViaAccessToken");
        CommonParams commonParams = new CommonParams.Builder()
                .add("device_type", Integer.toString(Dependencies.getDeviceType(this)))
                .add("access_token", Dependencies.getAccessToken(this))
                .add("device_token", Dependencies.getDeviceToken(this))
                .add("latitude", LocationUtils.LATITUDE)
                .add("longitude", LocationUtils.LONGITUDE)
                .add("app_version", Dependencies.getAppVersionCode(this))
                .add("device_os", Dependencies.getDeviceOSVersion())
                .add("device_desc", Dependencies.getDeviceName())
                .add("imei_number", Dependencies.getDeviceId(this))
                .add("store_version", Dependencies.getAppVersionName(this))
                .add("bat_lvl", Utils.getBatteryLevel(this))
                .add("version", "v2")
                .build();
        Call<CommonResponse> responseCall = RestClient.getApiInterface(OTPActivity.this).fleetAccessTokenLogin(Dependencies.getStringLocale(OTPActivity.this), commonParams.getMap());
        responseCall.enqueue(getResponseResolver());
    }
    /**
     * On success the login data is saved first and then handed to LoginDataParser. On failure the
     * controls disabled by verifyOTP are re-enabled, the same as a failed verify.
     */
    private ResponseResolver<CommonResponse> getResponseResolver() {
        Log.e(TAG, "getResponseResolver");
        return new ResponseResolver<CommonResponse>(this, false, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                LoginData loginData = commonResponse.toResponseModel(LoginData.class);
                Dependencies.saveLoginData(OTPActivity.this, loginData);
                new LoginDataParser(OTPActivity.this).parseLoginData(loginData);

            }

            @Override
            public void failure(APIError error) {
                btnVerify.setClickable(true);
                btnVerify.setText(Restring.getString(OTPActivity.this, R.string.verify));
                tvResendOTP.setClickable(true);
                tvLogout.setClickable(true);
            }
        };
    }

    /**
     * Acts only on the SMS retrieved action with a success status; any other status code is
     * ignored and the boxes stay as they are.
     */
    class MySMSBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
                if (status.getStatusCode() == CommonStatusCodes.SUCCESS) {
                    // Get SMS message contents
                    String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                    Log.e("MESSage", message);
                    // Fill the OTP fields from the code in the message
                    extractOTP(message);
                }
            }
        }

    }

    /**
     * Starts the SMS Retriever, which delivers a matching message as a broadcast to the receiver
     * registered in onResume. A failure to start is ignored, which leaves manual entry as the only
     * way in.
     */
    private void autoReadSMS() {
        Task<Void> task = client.startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.e("MESSAGE Started", "Success");
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    /**
     * Takes the first run of digits in the message and spreads its first four characters over the
     * four boxes. For example, "Your code is 4821, valid 10 min" fills 4, 8, 2, 1, and the later
     * "10" is never read. A first run shorter than four digits fills nothing.
     */
    private void extractOTP(String message) {
        // Extract the verification code from the message
        Log.e("message-----", message.length() + "");
        // find is called once, so only the first run of digits is ever checked.
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(message);
        if (matcher.find() && matcher.group().length() >= 4) {
            Log.e("PATTERN------", matcher.group());
            etOTP1.setText(String.valueOf(matcher.group().charAt(0)));
            etOTP2.setText(String.valueOf(matcher.group().charAt(1)));
            etOTP3.setText(String.valueOf(matcher.group().charAt(2)));
            etOTP4.setText(String.valueOf(matcher.group().charAt(3)));

        }
    }

    /**
     * Left empty, so the back key does not leave this screen; leaving it goes through verify or
     * logout.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Moves focus back one box when delete is pressed on an empty box. It returns false so the key
     * still reaches the EditText, and the first box has no case because there is nothing before
     * it.
     */
    private class GenericKeyListener implements View.OnKeyListener {
        private EditText editText;

        private GenericKeyListener(EditText editText) {
            this.editText = editText;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            switch (editText.getId()) {
                case R.id.etOTP2:
                    if (keyCode == KeyEvent.KEYCODE_DEL && etOTP2.getText().toString().trim().length() == 0)
                        etOTP1.requestFocus();
                    break;
                case R.id.etOTP3:
                    if (keyCode == KeyEvent.KEYCODE_DEL && etOTP3.getText().toString().trim().length() == 0)
                        etOTP2.requestFocus();
                    break;
                case R.id.etOTP4:
                    if (keyCode == KeyEvent.KEYCODE_DEL && etOTP4.getText().toString().trim().length() == 0)
                        etOTP3.requestFocus();
                    break;
                default:
                    break;
            }
            return false;
        }
    }

    /**
     * onTextChanged also fires for text set by code, so the fills from extractOTP move focus
     * along, and the fourth fill presses verify as if typed.
     */
    private class GenericTextWatcher implements TextWatcher {
        private EditText editText;

        private GenericTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // One character moves focus forward and an empty box moves it back. For example,
            // typing in box 2 focuses box 3, and clearing box 3 focuses box 2.
            if (s.length() >= 1) {
                switch (editText.getId()) {
                    case R.id.etOTP1:
                        etOTP2.requestFocus();
                        break;
                    case R.id.etOTP2:
                        etOTP3.requestFocus();
                        break;
                    case R.id.etOTP3:
                        etOTP4.requestFocus();
                        break;
                    case R.id.etOTP4:
                        etOTP4.clearFocus();
                        Utils.hideSoftKeyboard(OTPActivity.this);
                        // The click goes through onClick and validate, so an earlier empty box
                        // still stops the request. It is skipped while a verify is in flight.
                        if (btnVerify.isClickable())
                            btnVerify.performClick();
                        break;
                    default:
                        break;
                }
            } else if (s.length() == 0) {
                switch (editText.getId()) {
                    case R.id.etOTP2:
                        etOTP1.requestFocus();
                        break;
                    case R.id.etOTP3:
                        etOTP2.requestFocus();
                        break;
                    case R.id.etOTP4:
                        etOTP3.requestFocus();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Only calls super; no state is set up or torn down here.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Only calls super; the receiver is unregistered in onPause rather than here.
     */
    @Override
    protected void onStop() {
        super.onStop();
    }
}
