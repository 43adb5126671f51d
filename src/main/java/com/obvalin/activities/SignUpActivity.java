/*
 * Validates the sign-up form, sends the fleet's name, email, phone, password and device details to
 * fleetSignUp, and saves the returned login before handing it to LoginDataParser. attemptSignUp
 * checks the fields in screen order. signUp locks the button until failure() or onLoginFailed
 * unlocks it again.
 */
package com.obvalin.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obvalin.R;
import com.obvalin.appdata.Dependencies;
import com.obvalin.appdata.LoginDataParser;
import com.obvalin.appdata.Restring;
import com.obvalin.listener.OnLoginFailedListener;
import com.obvalin.model.LoginData;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.Utils;

import retrofit2.Call;

/**
 * Registers a new fleet; the answer is a login, routed on by LoginDataParser (to the OTP screen
 * for a new registration).
 */
public class SignUpActivity extends BaseActivity implements View.OnClickListener, OnLoginFailedListener {
    private EditText etName, etEmail, etPhone, etPassword;
    private Button btnSignUp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        etName = findViewById(R.id.etName);
        etEmail = findViewById(R.id.etEmail);
        etPhone = findViewById(R.id.etPhone);
        etPassword = findViewById(R.id.etPassword);
        btnSignUp = findViewById(R.id.btnSignUp);
        Utils.setOnClickListener(this, btnSignUp);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSignUp) {
            attemptSignUp();
        }
    }

    private void attemptSignUp() {
        // Each check returns at the first failing field, so only one field is flagged per tap.
        // Utils.isEmpty receives the message meant for that field.
        if (Utils.isEmpty(etName, Restring.getString(this, R.string.sign_up_enter_name)))
            return;
        if (Utils.isEmpty(etEmail, Restring.getString(this, R.string.sign_up_enter_email)))
            return;
        // The email format is checked only after the field is known to be non-empty, and a bad
        // format puts the error on the email field.
        if (!Utils.isEmailValid(Utils.get(etEmail))) {
            Utils.setErrorOn(etEmail, Restring.getString(this, R.string.please_enter_valid_email_text));
            return;
        }
        if (Utils.isEmpty(etPhone, Restring.getString(this, R.string.sign_up_enter_phone)))
            return;
        if (Utils.isEmpty(etPassword, Restring.getString(this, R.string.sign_up_enter_password)))
            return;
        signUp();
    }

    private void signUp() {
        Utils.hideSoftKeyboard(this);
        // The button is locked before the request so repeated taps send one sign-up. Only
        // failure() and onLoginFailed unlock it, so it stays locked on success.
        btnSignUp.setClickable(false);
        CommonParams commonParams = new CommonParams.Builder()
                .add("name", Utils.get(etName))
                .add("email", Utils.get(etEmail))
                .add("phone", Utils.get(etPhone))
                .add("password", Utils.get(etPassword))
                .add("device_type", Integer.toString(Dependencies.getDeviceType(this)))
                .add("device_token", Dependencies.getDeviceToken(this))
                .build();
        Call<CommonResponse> responseCall = RestClient.getApiInterface(this).fleetSignUp(Dependencies.getStringLocale(this), commonParams.getMap());
        responseCall.enqueue(new ResponseResolver<CommonResponse>(this, true, false) {
            @Override
            public void success(CommonResponse commonResponse) {
                LoginData loginData = commonResponse.toResponseModel(LoginData.class);
                // The login is stored before LoginDataParser runs on it.
                Dependencies.saveLoginData(SignUpActivity.this, loginData);
                new LoginDataParser(SignUpActivity.this).parseLoginData(loginData);
            }

            @Override
            public void failure(APIError error) {
                btnSignUp.setClickable(true);
            }
        });
    }

    @Override
    public void onLoginFailed(int errorCode, String message) {
        // Shows the rejection message in a snackbar and unlocks the button, so the fleet can
        // correct the form and try again.
        Utils.snackBar(this, message, 0);
        btnSignUp.setClickable(true);
    }
}
