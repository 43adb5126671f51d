package com.obvalin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.obvalin.appdata.Dependencies;
import com.obvalin.appdata.LoginDataParser;
import com.obvalin.fragment.launcher.ForgotPasswordFragment;
import com.obvalin.fragment.launcher.LoginFragment;
import com.obvalin.listener.OnLoginFailedListener;
import com.obvalin.location.LocationUtils;
import com.obvalin.model.LoginData;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.Log;
import com.obvalin.utility.Utils;

import retrofit2.Call;

/**
 * Entry screen: hosts the sign-in form and the forgot-password form, and signs in with email and
 * password.
 */
public class LauncherActivity extends BaseActivity implements OnLoginFailedListener {
    private static final String TAG = LauncherActivity.class.getSimpleName();
    public boolean forgotPasswordClickable = true;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        if (savedInstanceState == null) {
            // Both fragments keep a static instance; a new launcher starts with fresh ones, since
            // the old ones may still belong to an earlier launcher.
            LoginFragment.setInstance(new LoginFragment());
            ForgotPasswordFragment.setInstance(new ForgotPasswordFragment());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.flContainer, LoginFragment.getInstance())
                    .commit();
        }
    }

    /**
     * Blocks the forgot-password link for a second, so a double tap opens the screen once.
     */
    public void delayClickable() {
        forgotPasswordClickable = false;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                forgotPasswordClickable = true;
            }
        }, 1000);
    }

    public void showForgotPasswordScreen(ForgotPasswordFragment forgotPasswordFragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.flContainer, forgotPasswordFragment)
                .addToBackStack(ForgotPasswordFragment.class.getName())
                .commit();
    }

    /**
     * Without addToBackStack the screen shown over the sign-in form is popped, so back does not
     * return to it; otherwise the sign-in form is put on top of it.
     */
    public void showSignInScreen(Fragment fragment, boolean addToBackStack) {
        FragmentManager manager = getSupportFragmentManager();
        if (!addToBackStack && manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        } else {
            FragmentTransaction transaction = manager.beginTransaction()
                    .replace(R.id.flContainer, LoginFragment.getInstance());
            if (addToBackStack) {
                transaction.addToBackStack(LoginFragment.class.getName());
            }
            transaction.commit();
        }
    }

    /**
     * Sends the credentials with the same device details as the access-token login. The form
     * stays locked on success (the next screen opens) and is unlocked on any failure.
     */
    public void loginViaEmailPassword(String email, String password) {
        CommonParams commonParams = new CommonParams.Builder()
                .add("email", email)
                .add("password", password)
                .add("device_type", Integer.toString(Dependencies.getDeviceType(this)))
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
        Call<CommonResponse> responseCall = RestClient.getApiInterface(this).fleetLogin(Dependencies.getStringLocale(this), commonParams.getMap());
        responseCall.enqueue(new ResponseResolver<CommonResponse>(this, true, false) {
            @Override
            public void success(CommonResponse commonResponse) {
                LoginData loginData = commonResponse.toResponseModel(LoginData.class);
                Dependencies.saveLoginData(LauncherActivity.this, loginData);
                new LoginDataParser(LauncherActivity.this).parseLoginData(loginData);
            }

            @Override
            public void failure(APIError error) {
                unlockSignInScreen();
            }
        });
    }

    @Override
    public void onLoginFailed(int errorCode, String message) {
        Log.e(TAG, "login failed: " + errorCode);
        Utils.snackBar(this, message, 0);
        unlockSignInScreen();
    }

    private void unlockSignInScreen() {
        LoginFragment.getInstance().manageVisibilityAccess(false);
    }
}
