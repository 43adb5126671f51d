package com.obvalin.fragment.launcher;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.batch.android.Batch;
import com.obvalin.LauncherActivity;
import com.obvalin.R;
import com.obvalin.activities.SignUpActivity;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Config;
import com.obvalin.appdata.Dependencies;
import com.obvalin.appdata.Restring;
import com.obvalin.dialog.OptionsDialog;
import com.obvalin.structure.BaseFragmentX;
import com.obvalin.utility.Prefs;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;
import com.obvalin.utility.ViewUtils;

public class LoginFragment extends BaseFragmentX implements View.OnClickListener, OptionsDialog.Listener, TextView.OnEditorActionListener {
    /**
     * Shared instance returned by getInstance and swapped by setInstance.
     */
    private static LoginFragment loginFragment;
    private EditText etEmail, etPassword;
    private Button btnSignIn;
    private final String TAG = LoginFragment.class.getSimpleName();
    private LauncherActivity activity;
    private AlertDialog changeServerDialog;
    /**
     * Final ints so the view ids can be used as switch case labels.
     */
    private final int iSignIn = R.id.btnSignIn, iServer = R.id.tvServerName, iForgotPassword = R.id.tvForgotPassword, iSignUp = R.id.tvSignUp;
    private TextView tvServer, tvForgotPassword, tvSignUp;

    public static LoginFragment getInstance() {
        if (loginFragment == null) {
            loginFragment = new LoginFragment();
        }
        return loginFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (LauncherActivity) context;
    }

    /**
     * Replaces the cached instance; a non-LoginFragment argument throws ClassCastException.
     */
    public static void setInstance(Fragment fragment) {
        loginFragment = (LoginFragment) fragment;
    }

    public LoginFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        // Views are bound on the freshly inflated layout before it is returned, so every field is
        // set before any click can arrive.
        init(view);
        Batch.User.trackEvent("visited_screen", "sign_in");
        return view;
    }

    private void init(View view) {
        etEmail = view.findViewById(R.id.etEmail);
        etPassword = view.findViewById(R.id.etPassword);
        btnSignIn = view.findViewById(R.id.btnSignIn);
        tvServer = view.findViewById(R.id.tvServerName);
        tvSignUp = view.findViewById(R.id.tvSignUp);
        tvForgotPassword = view.findViewById(R.id.tvForgotPassword);
        etPassword.setOnEditorActionListener(this);
        // Each init resets the device type to ANDROID and re-enables sign-up, replacing whatever
        // the manual server dialog saved earlier.
        Dependencies.saveDeviceType(activity, Dependencies.ANDROID);
        Dependencies.setSignupEnable(activity, true);
        Utils.bindFocusChangeListener(etEmail, etPassword);
        AppManager.getInstance().loadCredentials(activity, etEmail);

        TextView appVersionName = view.findViewById(R.id.tvAppVersionName);
        // The version label and the server picker below appear only in non-release builds.
        appVersionName.setVisibility(Config.isRelease() ? View.GONE : View.VISIBLE);

        tvServer.setText(Config.getCurrentAppModeName(activity));
        tvServer.setOnClickListener(this);
        tvServer.setVisibility(Config.isRelease() ? View.GONE : View.VISIBLE);
        tvSignUp.setVisibility(Dependencies.isSignupEnabled(activity) ? View.VISIBLE : View.GONE);

        Utils.setOnClickListener(this, btnSignIn, tvForgotPassword, tvSignUp);
        setPasswordListener();
        try {
            if (isAdded()) {
                // append adds to any text the layout already gives tvSignUp, producing the "new
                // user" text followed by " sign up!", both in the accent color.
                tvSignUp.append(getColoredString(Restring.getString(activity, R.string.new_user), ContextCompat.getColor(activity, R.color.accent)));
                tvSignUp.append(getColoredString(" " + Restring.getString(activity, R.string.sign_up) + "!", ContextCompat.getColor(activity, R.color.accent)));
                appVersionName.setText(Restring.getString(activity, R.string.version_text) + " " + Dependencies.getAppVersionName(activity));

                ((TextView) view.findViewById(R.id.tvSignInText)).setText(Restring.getString(activity, R.string.messenger_sign_in));
                etEmail.setHint(Restring.getString(activity, R.string.username));
                etPassword.setHint(Restring.getString(activity, R.string.password_hint));
                tvForgotPassword.setText(Restring.getString(activity, R.string.forgot));
                btnSignIn.setText(Restring.getString(activity, R.string.sign_in));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case iForgotPassword:
                AppManager.getInstance().logFirebaseEvent("sign_in_view_forgot_password");
                gotoForgotPasswordScreen();
                break;
            case iSignIn:
                Bundle bundle = new Bundle();
                // The tap time in epoch milliseconds, sent as a string parameter of the analytics
                // event.
                bundle.putString("login_time", System.currentTimeMillis() + "");
                AppManager.getInstance().logFirebaseEvent("sign_in_view_sign_in", bundle);

                attemptLogin();
                break;
            case iSignUp:
                Transition.startActivity(activity, SignUpActivity.class);
                break;
            case iServer:
                openChangeServerDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Builds a non-cancelable dialog whose three fields feed a live URL preview. Done stores the
     * combined URL under "obvalin_app_manual_mode" and switches Config to MANUAL. It also saves
     * the device type and sign-up flag and updates the sign-up link. Cancel only restores the
     * server label.
     */
    private void openManualServerDialog() {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_manual_server, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        EditText etManualScheme = view.findViewById(R.id.etScheme);
        EditText etManualHost = view.findViewById(R.id.etHost);
        EditText etManualPort = view.findViewById(R.id.etPort);
        EditText etManualDeviceType = view.findViewById(R.id.etDeviceType);
        CheckBox cbSignup = view.findViewById(R.id.cbSignup);
        Button btnDone = view.findViewById(R.id.btnDone);
        Button btnCancel = view.findViewById(R.id.btnCancel);
        final TextView tvUrl = view.findViewById(R.id.tvManualUrl);
        final TextView tvUrlError = view.findViewById(R.id.tvUrlError);
        tvUrlError.setVisibility(View.GONE);
        etManualDeviceType.setText(String.valueOf(Dependencies.getDeviceType(activity)));

        cbSignup.setChecked(Dependencies.isSignupEnabled(activity));
        builder.setCancelable(false);
        // The scheme field was just inflated, so the preview is seeded only if the layout itself
        // gives it text.
        if (!Utils.isEmpty(etManualScheme)) {
            tvUrl.setText(etManualScheme.getText());
        }
        final AlertDialog alertDialog = builder.create();
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // openChangeServerDialog already set the label to "MANUAL", so cancelling puts
                // back the name of the mode still in effect.
                tvServer.setText(Config.getCurrentAppModeName(activity));
            }
        });
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String scheme = etManualScheme.getText() + "://" + etManualHost.getText() + ":" + etManualPort.getText() + "/";
                Prefs.with(activity).save("obvalin_app_manual_mode", scheme);
                Config.setAppMode(activity, Config.AppMode.MANUAL.name());
                // An empty field keeps ANDROID; otherwise the text is parsed as an integer, and
                // non-numeric text throws NumberFormatException.
                Dependencies.saveDeviceType(activity, Utils.isEmpty(etManualDeviceType) ? Dependencies.ANDROID : Integer.valueOf(Utils.get(etManualDeviceType)));
                Dependencies.setSignupEnable(activity, cbSignup.isChecked());
                tvSignUp.setVisibility(Dependencies.isSignupEnabled(activity) ? View.VISIBLE : View.GONE);
                Log.e("app mode: ", scheme);
                alertDialog.dismiss();
            }
        });
        // The same watcher pattern is repeated for each field: edits hide the error line and
        // rebuild the preview from all three fields.
        etManualScheme.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                tvUrlError.setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tvUrl.setText(etManualScheme.getText() + "://" + etManualHost.getText() + ":" + etManualPort.getText() + "/");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etManualHost.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                tvUrlError.setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tvUrl.setText(etManualScheme.getText() + "://" + etManualHost.getText() + ":" + etManualPort.getText() + "/");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etManualPort.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                tvUrlError.setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tvUrl.setText(etManualScheme.getText() + "://" + etManualHost.getText() + ":" + etManualPort.getText() + "/");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        alertDialog.show();
        // The keyboard opens on the host field.
        Utils.showSoftKeyboard(activity, etManualHost);
    }

    /**
     * Lists every AppMode name and preselects the one whose name exactly matches the current mode,
     * or index 0 if none matches. Choosing MANUAL defers the mode change to the manual dialog's
     * Done button; any other choice is applied immediately.
     */
    private void openChangeServerDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        Config.AppMode[] allModes = Config.AppMode.values();
        final String[] appModes = new String[allModes.length];
        int i = 0, selected = 0;
        String currentMode = Config.getCurrentAppModeName(activity);
        for (Config.AppMode am : allModes) {
            appModes[i] = am.name();
            if (currentMode.equals(appModes[i]))
                selected = i;
            i++;
        }
        builder.setSingleChoiceItems(appModes, selected, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String selectedMode = appModes[which];
                tvServer.setText(selectedMode);
                if (selectedMode.equalsIgnoreCase("MANUAL")) {
                    // Dismissed before the manual dialog opens; the dismiss after the if/else runs
                    // as well on this path.
                    changeServerDialog.dismiss();
                    openManualServerDialog();
                } else {
                    Config.setAppMode(activity, selectedMode);
                }
                changeServerDialog.dismiss();
            }
        });
        changeServerDialog = builder.create();
        changeServerDialog.show();

    }

    private void gotoForgotPasswordScreen() {
        // Returns early while the activity's forgotPasswordClickable flag is false; otherwise it
        // calls delayClickable before navigating.
        if (!activity.forgotPasswordClickable) return;
        activity.delayClickable();
        Bundle bundle = new Bundle();
        // ForgotPasswordFragment uses this only if it is a valid email and its shared instance has
        // no arguments yet.
        bundle.putString("email", Utils.get(etEmail));
        activity.showForgotPasswordScreen(ForgotPasswordFragment.getInstance(bundle));
    }

    private void attemptLogin() {
        try {
            // Utils.isEmpty returns true for an empty field, which stops the attempt at the first
            // empty field; any exception is only printed.
            if (Utils.isEmpty(etEmail, Restring.getString(activity, R.string.please_enter_username_text)))
                return;
            if (Utils.isEmpty(etPassword, Restring.getString(activity, R.string.please_enter_password_text)))
                return;
            loginViaEmail();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void loginViaEmail() {
        Utils.hideSoftKeyboard(activity);
        // Locks the form before handing the credentials to the activity, which performs the actual
        // login.
        manageVisibilityAccess(true);
        activity.loginViaEmailPassword(Utils.get(etEmail), Utils.get(etPassword));
    }

    public void manageVisibilityAccess(boolean enable) {
        // INVISIBLE rather than GONE keeps the forgot-password link's layout space, so the form
        // does not shift while signing in.
        int visibility = enable ? View.INVISIBLE : View.VISIBLE;
        try {
            Utils.setVisibility(visibility, tvForgotPassword);
            btnSignIn.setClickable(!enable);
            tvSignUp.setEnabled(!enable);
            btnSignIn.setText(Restring.getString(activity, enable ? R.string.signing_in_text : R.string.sign_in));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void performPositiveAction(int requestCode, Bundle bundle) {
        switch (requestCode) {
            case 605:
                // Request code 605 retries the login with the current field values, without the
                // empty-field checks of attemptLogin.
                loginViaEmail();
                break;
        }
    }

    @Override
    public void performNegativeAction(int requestCode, Bundle bundle) {

    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Done on the password keyboard acts like tapping sign-in.
        if (i == EditorInfo.IME_ACTION_DONE) {
            btnSignIn.performClick();
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    private static Spannable getColoredString(String textToDisplay, int COLOR) {
        Spannable temp = new SpannableString(textToDisplay);
        // The span covers the whole string; SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended after it
        // uncolored by this span.
        temp.setSpan(new ForegroundColorSpan(COLOR), 0, temp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return temp;
    }

    /**
     * Starts false to match the masked input type the field is expected to start with.
     */
    private boolean isPasswordShowing = false;

    // Toggles the password field between masked (text|textPassword) and plain text input.
    private void setPasswordListener() {
        etPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPasswordShowing) {
                    isPasswordShowing = false;
                    ViewUtils.setCompoundDrawables(0, 0, R.drawable.ic_password_show, 0, etPassword);
                    // Restores the masked password input and the show icon.
                    etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                } else {
                    isPasswordShowing = true;
                    ViewUtils.setCompoundDrawables(0, 0, R.drawable.ic_password_hide, 0, etPassword);
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                }
                // Places the cursor at the end of the text after the input type changes.
                etPassword.setSelection(etPassword.getText().length());
            }
        });
    }
}
