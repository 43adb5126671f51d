/*
 * Shows the signed-in fleet user's profile and lets them edit name, phone, password and team,
 * change the profile picture, and open the signup details screen. init binds the views and
 * listeners, render fills them from a FleetInfo taken from saved state, intent extras or
 * AppManager, and onClick routes each tap to the matching action. The screen switches between a
 * locked view mode (performCancelAction) and an edit mode (performEditAction). updateProfile
 * checks the form, posts it, and on success writes the values back into fleetInfo and returns to
 * view mode. fleetInfo is the shared state: image uploads, the verification result and saves all
 * update it, and performBackAction hands it back to the caller as the activity result.
 */
package com.obvalin.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.batch.android.Batch;
import com.kwik.messenger.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Dependencies;
import com.obvalin.appdata.Restring;
import com.obvalin.dialog.OptionsDialog;
import com.obvalin.model.FleetInfo;
import com.obvalin.model.SignupTemplateData;
import com.obvalin.model.UniversalPojo;
import com.obvalin.plugin.CircleTransform;
import com.obvalin.plugin.MaterialEditText;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.MultipartParams;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.ImageUtils;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;
import com.obvalin.utility.ViewUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ProfileActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * These ids are used directly as case labels in onClick, next to the literal R.id cases.
     */
    private final int iBack = R.id.llBack;
    private final int iLogout = R.id.tvLogout;
    private ImageUtils imageUtils;

    private TextView tvCancel, tvContactAdmin, tvAccountDetails, tvLogout;
    private Button btndoneEditing;
    private LinearLayout llEdit, llNewPassword, llRetypePassword, llTeams;
    /**
     * The profile being shown. Saved in onSaveInstanceState, returned from performBackAction, and
     * updated by uploads, saves and the verification screen's result.
     */
    private FleetInfo fleetInfo;
    /**
     * Set while an image upload or profile save is in flight. performBackAction refuses to leave
     * while it is true, and each success or failure callback resets it.
     */
    private boolean isProfileUpdating;
    private ImageView imgUserImage;
    private MaterialEditText metName, metEmail, metUsername, metPassword, metPhone, metNewPassword, metRetypePassword, metTeam;
    private ImageView imgRightLockName, imgRightLockPassword, imgRightLockPhone, imgRightLockTeam, imgLeftPassword, imgLeftPhone, imgLeftUser, imgLeftTeam;
    private RelativeLayout rlSignupdetails;
    /**
     * Each flag tracks whether its password field currently shows plain text, so that a tap on the
     * field can switch to the opposite state. performEditAction resets all three to false because
     * it masks all three fields.
     */
    private boolean isPasswordShowing = false, isNewPasswordShowing = false, isConfirmPasswordShowing = false;
    private ProgressBar loadingSpinner;
    private ScrollView scrollProfile;
    private Spinner spnTeams;
    /**
     * Adds a length hint to a password field. Any non-empty text shorter than 6 characters gets an
     * error, so "abc" (3) is flagged while "" and "abcdef" are not. This watcher sets the error
     * only and does not clear one.
     */
    private void addTextChangeListener(final EditText et) {
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (et.getText().toString().length() > 0 && et.getText().toString().length() < 6) {
                    et.setError(getString(com.obvalin.R.string.password_length_too_short));
                }

            }
        });
    }

    @Override
    protected void init(final int layoutResId) {
        // Passes the profile layout to BaseActivity.init, then logs the screen visit to Firebase
        // and Batch before the views are looked up.
        super.init(com.obvalin.R.layout.activity_profile);
        getAppManager().logFirebaseEvent("hamburger_profile");
        Batch.User.trackEvent("visited_screen", "profile");
        imageUtils = new ImageUtils(this);
        tvCancel = findViewById(com.obvalin.R.id.tvCancel);
        imgUserImage = findViewById(com.obvalin.R.id.profileImg);
        loadingSpinner =  findViewById(com.obvalin.R.id.loading_spinner);
        tvContactAdmin = findViewById(com.obvalin.R.id.tvContactAdmin);
        tvAccountDetails = findViewById(com.obvalin.R.id.tvAccountDetails);
        llNewPassword =  findViewById(com.obvalin.R.id.llNewPassword);
        llRetypePassword =  findViewById(com.obvalin.R.id.llRetypePassword);
        metName = findViewById(com.obvalin.R.id.metName);
        metEmail = findViewById(com.obvalin.R.id.metEmail);
        metUsername = findViewById(com.obvalin.R.id.metUsername);
        metPassword = findViewById(com.obvalin.R.id.metPassword);
        metPhone = findViewById(com.obvalin.R.id.metPhone);
        metNewPassword = findViewById(com.obvalin.R.id.metNewPassword);
        metRetypePassword = findViewById(com.obvalin.R.id.metRetypePassword);
        btndoneEditing = findViewById(com.obvalin.R.id.btnDoneEditing);
        llEdit = findViewById(com.obvalin.R.id.llEdit);
        imgRightLockName = findViewById(com.obvalin.R.id.imgRightLockUser);
        imgRightLockPassword = findViewById(com.obvalin.R.id.imgRightLockPassword);
        imgRightLockPhone = findViewById(com.obvalin.R.id.imgRightLockPhone);
        imgLeftPassword = findViewById(com.obvalin.R.id.imgLeftPassword);
        imgLeftPhone = findViewById(com.obvalin.R.id.imgLeftPhone);
        imgLeftUser = findViewById(com.obvalin.R.id.imgLeftUser);
        scrollProfile = findViewById(com.obvalin.R.id.scrollProfile);
        rlSignupdetails = findViewById(com.obvalin.R.id.rlSignupdetails);
        scrollProfile.setSmoothScrollingEnabled(true);
        tvCancel = findViewById(com.obvalin.R.id.tvCancel);
        imgUserImage = findViewById(com.obvalin.R.id.profileImg);
        loadingSpinner = findViewById(com.obvalin.R.id.loading_spinner);
        RelativeLayout profileRlContainer = findViewById(com.obvalin.R.id.profileRl);
        tvLogout = findViewById(iLogout);
        tvAccountDetails = findViewById(com.obvalin.R.id.tvAccountDetails);
        llNewPassword = findViewById(com.obvalin.R.id.llNewPassword);
        llRetypePassword = findViewById(com.obvalin.R.id.llRetypePassword);
        llTeams=findViewById(com.obvalin.R.id.llTeams);
        metTeam=findViewById(com.obvalin.R.id.metTeam);
        spnTeams=findViewById(com.obvalin.R.id.spnTeams);
        imgRightLockTeam= findViewById(com.obvalin.R.id.imgRightLockTeam);
        imgLeftTeam= findViewById(com.obvalin.R.id.imgLeftTeam);
        // Only the retype field reports editor actions, so pressing Done there acts as a press of
        // the save button (see onEditorAction).
        metRetypePassword.setOnEditorActionListener(this);
        // One click handler serves the back row, logout, profile image container, edit row, save
        // button, cancel, signup details row and team field. onClick tells them apart by id.
        Utils.setOnClickListener(this, findViewById(iBack), tvLogout, profileRlContainer, llEdit,
                btndoneEditing, tvCancel,rlSignupdetails,metTeam);
        // All three password fields get the short-length warning. The three set...Listener calls
        // that follow add the tap-to-reveal toggles.
        addTextChangeListener(metNewPassword);
        addTextChangeListener(metRetypePassword);
        addTextChangeListener(metPassword);
        setPasswordListener();
        setNewPasswordListener();
        setConfirmPasswordListner();
        // Labels and hints are both set through Restring rather than taken from the layout, so all
        // visible text goes through the same lookup.
        setFloatingLabelText();
        setStrings();
    }

    /**
     * Gives each field a matching floating label and hint, and sets the save button's text.
     */
    private void setFloatingLabelText() {
        metName.setFloatingLabelText(Restring.getString(this, com.obvalin.R.string.name));
        metPhone.setFloatingLabelText(Restring.getString(this, com.obvalin.R.string.phone));
        metEmail.setFloatingLabelText(Restring.getString(this, com.obvalin.R.string.email));
        metUsername.setFloatingLabelText(Restring.getString(this, com.obvalin.R.string.username_text));
        metPassword.setFloatingLabelText(Restring.getString(this, com.obvalin.R.string.password_hint));
        metNewPassword.setFloatingLabelText(Restring.getString(this, com.obvalin.R.string.new_password));
        metRetypePassword.setFloatingLabelText(Restring.getString(this, com.obvalin.R.string.retype_new_password));
        metName.setHint(Restring.getString(this, com.obvalin.R.string.name));
        metPhone.setHint(Restring.getString(this, com.obvalin.R.string.phone));
        metEmail.setHint(Restring.getString(this, com.obvalin.R.string.email));
        metUsername.setHint(Restring.getString(this, com.obvalin.R.string.username_text));
        metPassword.setHint(Restring.getString(this, com.obvalin.R.string.password_hint));
        metNewPassword.setHint(Restring.getString(this, com.obvalin.R.string.new_password));
        metRetypePassword.setHint(Restring.getString(this, com.obvalin.R.string.retype_new_password));
        btndoneEditing.setText(Restring.getString(this,com.obvalin.R.string.save));
    }

    /**
     * Fills the title, edit label, logout, contact-admin message, cancel, additional-info and
     * account-details texts through Restring.
     */
    private void setStrings() {
        ((TextView) findViewById(com.obvalin.R.id.tvProfileTitle)).setText(Restring.getString(this, com.obvalin.R.string.my_profile));
        ((TextView) findViewById(com.obvalin.R.id.tvEditLabel)).setText(Restring.getString(this, com.obvalin.R.string.edit));
        tvLogout.setText(Restring.getString(this,com.obvalin.R.string.logout));
        tvContactAdmin.setText(Restring.getString(this, com.obvalin.R.string.please_contact_system_administrator_to_update_your_profile_picture));
        tvCancel.setText(Restring.getString(this, com.obvalin.R.string.cancel));
        ((TextView) findViewById(com.obvalin.R.id.tvAdditionalInfo)).setText(Restring.getString(this, com.obvalin.R.string.additional_info));
        tvAccountDetails.setText(Restring.getString(this, com.obvalin.R.string.account_details));
    }

    /**
     * A tap on the current-password field swaps it between masked and plain text and shows the
     * matching eye icon. Its drawables start cleared here, and performEditAction adds the show
     * icon.
     */
    private void setPasswordListener() {
        ViewUtils.setCompoundDrawables(0, 0, 0, 0, metPassword);
        metPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Showing becomes hidden: the icon changes to "show" and the input type goes back
                // to masked password text.
                if (isPasswordShowing) {
                    isPasswordShowing = false;
                    ViewUtils.setCompoundDrawables(0, 0, com.obvalin.R.drawable.ic_password_show, 0, metPassword);
                    metPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                } else {
                    isPasswordShowing = true;
                    ViewUtils.setCompoundDrawables(0, 0, com.obvalin.R.drawable.ic_password_hide, 0, metPassword);
                    metPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                }
                // Puts the cursor back at the end of the text after the input type change.
                metPassword.setSelection(metPassword.getText().length());
            }
        });
    }

    /**
     * Same tap-to-reveal toggle as setPasswordListener, for the new-password field, driven by
     * isNewPasswordShowing.
     */
    private void setNewPasswordListener() {
        metNewPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNewPasswordShowing) {
                    isNewPasswordShowing = false;
                    ViewUtils.setCompoundDrawables(0, 0, com.obvalin.R.drawable.ic_password_show, 0, metNewPassword);
                    metNewPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                } else {
                    isNewPasswordShowing = true;
                    ViewUtils.setCompoundDrawables(0, 0, com.obvalin.R.drawable.ic_password_hide, 0, metNewPassword);
                    metNewPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                }
                metNewPassword.setSelection(metNewPassword.getText().length());
            }
        });
    }

    /**
     * Same tap-to-reveal toggle for the retype field, driven by isConfirmPasswordShowing.
     */
    private void setConfirmPasswordListner() {
        metRetypePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isConfirmPasswordShowing) {
                    isConfirmPasswordShowing = false;
                    ViewUtils.setCompoundDrawables(0, 0, com.obvalin.R.drawable.ic_password_show, 0, metRetypePassword);
                    metRetypePassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                } else {
                    isConfirmPasswordShowing = true;
                    ViewUtils.setCompoundDrawables(0, 0, com.obvalin.R.drawable.ic_password_hide, 0, metRetypePassword);
                    metRetypePassword.setInputType(InputType.TYPE_CLASS_TEXT);
                }
                metRetypePassword.setSelection(metRetypePassword.getText().length());
            }
        });
    }

    /**
     * Fills the view-mode fields from fleetInfo, then loads the team list when the profile uses
     * teams.
     */
    @Override
    protected void render(final Bundle savedInstanceState) {
        // The source order is saved state first, then the launch intent's extras, then AppManager.
        // If a bundle exists but has no FleetInfo entry, fleetInfo ends up null and AppManager is
        // not consulted.
        Bundle bundle = savedInstanceState;
        if (bundle == null) {
            bundle = getIntent().getExtras();
        }
        if (bundle != null) {
            fleetInfo = bundle.getParcelable(FleetInfo.class.getName());
        } else {
            fleetInfo = AppManager.getInstance().getFleetInfo();
        }
        // Without a profile, the fields keep whatever the layout gave them.
        if (fleetInfo == null) {
            return;
        }
        String name = Utils.assign(fleetInfo.getName());
        metName.setText(name);

        String phone = Utils.assign(fleetInfo.getPhone());
        // A "+" is shown in front of numbers that lack one, for example "33612345678" becomes
        // "+33612345678".
        metPhone.setText(!phone.contains("+") ? "+" + phone : phone);

        String email = Utils.assign(fleetInfo.getEmail());
        // When the email or username is empty, the field shows the label text itself.
        metEmail.setText(email.isEmpty() ? Restring.getString(this, com.obvalin.R.string.email) : email);

        String username = Utils.assign(fleetInfo.getLogin_id());
        metUsername.setText(username.isEmpty() ? Restring.getString(this, com.obvalin.R.string.username_text) : username);
        String image = Utils.assign(fleetInfo.getFleet_image());
        // With no image URL, the placeholder is shown. Otherwise Picasso loads the URL, crops it
        // to a circle and shows the placeholder until it arrives.
        if (image != null && !image.isEmpty()) {
            Picasso.get().load(image)
                    .transform(new CircleTransform())
                    .placeholder(com.obvalin.R.mipmap.profile_placeholder)
                    .into(imgUserImage);
        } else {
            imgUserImage.setImageResource(com.obvalin.R.mipmap.profile_placeholder);
        }
        // The team row is visible only when fleetInfo.showTeam() is true. The team field stays
        // disabled until edit mode, which also keeps it from opening the spinner.
        llTeams.setVisibility(fleetInfo.showTeam()?View.VISIBLE:View.GONE);
        metTeam.setEnabled(false);
        metTeam.setText(fleetInfo.getSelectedTeam(this));
        if(fleetInfo!=null&&fleetInfo.showTeam())
        getTeamandTagsDetails();
    }

    /**
     * Routes taps from the views registered in init.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case iBack:
                performBackAction();
                break;

            case iLogout:
                getAppManager().askUserToLogout(this);
                break;

            case com.obvalin.R.id.profileRl: {
                // When face authentication is on and a face profile image exists, the picture
                // cannot be changed here and only the contact-admin message is shown.
                if (fleetInfo.isFaceAuthenticationEnabled() && fleetInfo.isFaceProfileImageAvailable()) {
                    tvContactAdmin.setVisibility(View.VISIBLE);
                } else {
                    getAppManager().logFirebaseEvent("open_profile_image_choser_dialog");
                    Utils.hideSoftKeyboard(this);
                    // With face authentication on, the photo must come from the camera under
                    // request code 301, which onActivityResult handles. Otherwise the gallery
                    // picker is opened.
                    if (fleetInfo.isFaceAuthenticationEnabled()) {
                        imageUtils.cameraRequestCode = 301;
                        imageUtils.startCamera();
                    } else {
                        imageUtils.pickImage();
                    }
                }
                break;
            }

            case com.obvalin.R.id.llEdit:
                getAppManager().logFirebaseEvent("hamburger_profile_edit");
                performEditAction();
                break;

            case com.obvalin.R.id.tvCancel:
                performCancelAction();
                break;

            case com.obvalin.R.id.btnDoneEditing:
                updateProfile();
                break;
            // Tapping the team field opens the hidden spinner's dropdown. setTeams copies the
            // chosen team back into metTeam.
            case com.obvalin.R.id.metTeam:
                spnTeams.performClick();
                break;
            case com.obvalin.R.id.rlSignupdetails:
                signupData();
                break;
        }
    }

    @Override
    protected void onPause() {
        // Hides the keyboard before the activity leaves the foreground.
        Utils.hideSoftKeyboard(this);
        super.onPause();
    }

    /**
     * Enters edit mode. The lock icons and the edit row are hidden, the new and retype password
     * rows and the save button are shown, and name, phone and current password become editable.
     */
    private void performEditAction() {
        tvCancel.setVisibility(View.VISIBLE);
        ViewUtils.hide(imgRightLockPhone, imgRightLockPassword, imgRightLockName,imgRightLockTeam, llEdit);
        ViewUtils.show(llNewPassword, llRetypePassword, btndoneEditing);
        ViewUtils.setFocusableInTouchMode(true, metName, metPhone, metPassword);
        // All three password fields start masked with the "show" icon, which is why the three
        // showing flags are reset to false right after.
        ViewUtils.setCompoundDrawables(0, 0, com.obvalin.R.drawable.ic_password_show, 0, metPassword, metNewPassword, metRetypePassword);
        ViewUtils.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT, metPassword, metNewPassword, metRetypePassword);
        isPasswordShowing = false;
        isConfirmPasswordShowing = false;
        isNewPasswordShowing = false;
        metName.requestFocus();
        // The current-password field is emptied, and its hint changes from the generic password
        // label to "current password". Typing into it then means the user wants a password change
        // (see updateProfile).
        metPassword.setHint(Restring.getString(this, com.obvalin.R.string.current_password));
        metPassword.setText("");
        metNewPassword.setText("");
        metRetypePassword.setText("");
        // Enabling the team field lets it receive taps and open the spinner in onClick.
        metTeam.setEnabled(true);
        metTeam.setFloatingLabelText(Restring.getString(this,com.obvalin.R.string.select_your_team));
        tvAccountDetails.setText(Restring.getString(this, com.obvalin.R.string.edit));
        tvAccountDetails.setText(Restring.getString(this, com.obvalin.R.string.edit_account_details));
        metName.requestFocus();
        Utils.showSoftKeyboard(this, metName);
        setEditIcons();
    }


    /**
     * Leaves edit mode and discards unsaved edits. It also runs after a successful save and when
     * the user cancels a failed save.
     */
    private void performCancelAction() {
        ViewUtils.show(llEdit, imgRightLockPhone, imgRightLockPassword, imgRightLockName,imgRightLockTeam);
        ViewUtils.hide(tvCancel, llNewPassword, llRetypePassword, btndoneEditing);
        ViewUtils.setFocusableInTouchMode(false, metName, metPhone, metPassword);
        ViewUtils.setCompoundDrawables(0, 0, 0, 0, metPassword);
        metPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        tvAccountDetails.setText(Restring.getString(this, com.obvalin.R.string.account_details));
        Utils.hideSoftKeyboard(this);
        setNormalIcons();
        // In view mode the current-password field shows the sample_password string, masked, in
        // place of a real password.
        metPassword.setHint(Restring.getString(this, com.obvalin.R.string.password_hint));
        metPassword.setText(Restring.getString(this, com.obvalin.R.string.sample_password));
        metName.clearFocus();
        metPhone.clearFocus();
        metPassword.clearFocus();

        metTeam.setEnabled(false);
        metTeam.setFloatingLabelText(Restring.getString(this,com.obvalin.R.string.team));
        // Name and phone are restored from fleetInfo, with a "+" added when missing, as in render.
        if (fleetInfo != null) {
            metName.setText(fleetInfo.getName());
            metPhone.setText(fleetInfo.getPhone().contains("+") ? fleetInfo.getPhone() : "+" + fleetInfo.getPhone());
        }
        scrollProfile.smoothScrollTo(0, 0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the profile under the same key that render reads first, so edits made during this
        // visit survive recreation.
        outState.putParcelable(FleetInfo.class.getName(), fleetInfo);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        performBackAction();
    }

    /**
     * Blocks leaving while an upload or save is running. Otherwise it returns the current
     * fleetInfo to the caller with RESULT_OK before exiting.
     */
    private void performBackAction() {
        if (isProfileUpdating) {
            Utils.snackBar(this, Restring.getString(this, com.obvalin.R.string.please_wait_while_updating_data_text), imgUserImage, 2);
        } else {
            Utils.hideSoftKeyboard(this);
            Bundle info = new Bundle();
            info.putParcelable(FleetInfo.class.getName(), fleetInfo);
            setResult(RESULT_OK, new Intent().putExtras(info));
            Transition.exit(this);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the previous picture and profile stay.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 301:
                    // The camera result is compressed and uploaded.
                    compressAndSaveImageBitmap();
                    getAppManager().logFirebaseEvent("profile_image_camera");
                    break;

                case 302:
                    try {
                        // The picked image is copied in through imageUtils first so that
                        // compressImage can work on it. If the copy throws, the stack trace is
                        // printed and nothing is uploaded.
                        Uri imageUri = data.getData();
                        imageUtils.copyFileFromUri(imageUri);
                        compressAndSaveImageBitmap();
                        getAppManager().logFirebaseEvent("profile_image_gallery");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;

                // The verification screen's result (530) replaces fleetInfo with the object in the
                // result extras.
                case 530:
                    fleetInfo = data.getParcelableExtra(FleetInfo.class.getName());
                    break;
            }
        }
    }

    /**
     * Compresses the chosen image. On failure it shows a "could not read" snackbar. On success it
     * shows the local file as a circular preview at once and starts the upload, without waiting
     * for Picasso's callback.
     */
    private void compressAndSaveImageBitmap() {
        String image = imageUtils.compressImage();
        if (image == null) {
            Utils.snackBar(this, Restring.getString(this, com.obvalin.R.string.could_not_read_from_source_text), findViewById(com.obvalin.R.id.rlParent), 0);
        } else {
            Picasso.get().load(new File(image)).transform(new CircleTransform())
                    .placeholder(com.obvalin.R.mipmap.profile_placeholder).into(imgUserImage, new Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(Exception e) {

                }
            });
            uploadProfilePic(image);

        }
    }

    /**
     * Uploads the compressed image as multipart form data. While it runs, the spinner is visible
     * and back navigation is blocked.
     */
    private void uploadProfilePic(final String userImage) {
        isProfileUpdating = true;
        loadingSpinner.setVisibility(View.VISIBLE);
        MultipartParams multipartParams = new MultipartParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("timezone", -Dependencies.getTimeZoneInMinutes())
                .add("device_type", Dependencies.getDeviceType(this))
                .add("device_token", Dependencies.getDeviceToken(this))
                .addFile("fleet_image", new File(userImage))
                .build();
        RestClient.getApiInterface(this).uploadProfilePic(Dependencies.getStringLocale(this), multipartParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, false, false) {
            @Override
            public void success(final CommonResponse commonResponse) {
                isProfileUpdating = false;
                loadingSpinner.setVisibility(View.GONE);
                // On success the server's image URL replaces fleetInfo's image and the
                // face-profile-image flag is set to 1. The preview already on screen is left as
                // is.
                UniversalPojo universalPojo = commonResponse.toResponseModel(UniversalPojo.class);
                fleetInfo.setFleet_image(universalPojo.getFleetImage());
                fleetInfo.setIs_face_profile_image(1);
            }

            @Override
            public void failure(final APIError error) {
                isProfileUpdating = false;
                loadingSpinner.setVisibility(View.GONE);
                // The failure dialog's message is the failure text followed by the API error
                // message. Retry resends the same compressed file, and cancel does nothing more.
                new OptionsDialog.Builder(ProfileActivity.this)
                        .message(Restring.getString(ProfileActivity.this, com.obvalin.R.string.failed_to_save_profile_text) + error.getMessage())
                        .positiveButton(com.obvalin.R.string.retry_text)
                        .negativeButton(com.obvalin.R.string.cancel_text)
                        .listener(new OptionsDialog.Listener() {
                            @Override
                            public void performPositiveAction(int id, Bundle args) {
                                uploadProfilePic(userImage);
                            }

                            @Override
                            public void performNegativeAction(int id, Bundle args) {

                            }
                        })
                        .build().show();
            }
        });
    }

    /**
     * Checks the form in order (phone, then name, then passwords) and sends the edit request. Each
     * check that fails shows its error and stops.
     */
    private void updateProfile() {
        Utils.hideSoftKeyboard(this);
        // Everything except digits and dots is removed, so "+33 612-345" is sent as "33612345".
        String phone = Utils.get(metPhone).replaceAll("[^\\d.]", "");
        // The check uses the raw field text, not the cleaned number: the character at index 4 must
        // not be '0'. For example "+3360..." is rejected because index 4 is '0'.
        if (!metPhone.getText().toString().isEmpty() && metPhone.getText().toString().length() > 4 && metPhone.getText().toString().charAt(4) == '0') {
            Utils.snackBar(this, getString(com.obvalin.R.string.pls_enter_zero));
            return;
        }
        if (!Utils.isValidPhoneNumberProfile(phone)) {
            Utils.setErrorOn(metPhone, Restring.getString(this, com.obvalin.R.string.invalid_phone_number));
            return;
        }
        String name = Utils.get(metName);
        if (Utils.isEmpty(metName, Restring.getString(this, com.obvalin.R.string.required))) {
            return;
        }
        // The first element becomes first_name and the second, if present, last_name. A
        // single-word name sends an empty last_name.
        String[] singleName = Utils.splitViaFirstCharacter(name, ' ');
        String firstName = singleName[0], lastName = singleName.length > 1 ? singleName[1] : "";

        // Changes are measured against fleetInfo. The phone is compared in its digits-only form,
        // and the team counts only when teams are shown.
        boolean isFirstNameChanged = !name.equals(Utils.assign(fleetInfo.getName())),
                isPhoneChanged = !phone.equals(Utils.assign(fleetInfo.getPhone())), isTeamChanged = fleetInfo.showTeam() && !(fleetInfo.getSelectedTeam(this).equals(metTeam.getText().toString()));

        String oldPassword = null, newPassword = null;
        // Typing into any one of the three password fields starts a password change, which then
        // needs all three fields filled.
        if ((!metPassword.getText().toString().equals("")) || (!metNewPassword.getText().toString().equals("")) || (!metRetypePassword.getText().toString().equals(""))) {
            if (Utils.areEmpty(metPassword, metNewPassword, metRetypePassword)) {
                return;
            }
            oldPassword = Utils.get(metPassword);
            newPassword = Utils.get(metNewPassword);
            String confirmPassword = Utils.get(metRetypePassword);
            // The rules are checked in this order: the new password must differ from the current
            // one, have at least 6 characters, and match the retyped value (both trimmed). Every
            // error is shown on the retype field.
            if (newPassword.trim().equals(oldPassword)) {
                Utils.setErrorOn(metRetypePassword, Restring.getString(this, com.obvalin.R.string.use_another_password));
                return;
            } else if (newPassword.length() < 6) {
                Utils.setErrorOn(metRetypePassword, Restring.getString(this, com.obvalin.R.string.password_too_short));
                return;
            } else if (!confirmPassword.trim().equals(newPassword.trim())) {
                Utils.setErrorOn(metRetypePassword, Restring.getString(this, com.obvalin.R.string.password_not_match));
                return;
            } else {
                getAppManager().logFirebaseEvent("hamburger_password");
                getAppManager().logFirebaseEvent("hamburger_retype_password");
            }
        } else {
            // With no password change and no name, phone or team change, edit mode is simply left
            // and no request is sent.
            if (!isTeamChanged && !isFirstNameChanged && !isPhoneChanged) {
                performCancelAction();
                return;
            }
        }

        isProfileUpdating = true;

        if (isFirstNameChanged) {
            getAppManager().logFirebaseEvent("hamburger_profile_edit_name");
        }

        if (isPhoneChanged) {
            getAppManager().logFirebaseEvent("hamburger_profile_edit_phone");
        }

        CommonParams commonParams;
        // Both requests carry the same fields. The old and new passwords are added only when a
        // password change passed the checks above.
        if (oldPassword != null) {
            commonParams = new CommonParams.Builder()
                    .add("access_token", Dependencies.getAccessToken(this))
                    .add("timezone", -Dependencies.getTimeZoneInMinutes())
                    .add("device_type", Dependencies.getDeviceType(this))
                    .add("device_token", Dependencies.getDeviceToken(this))
                    .add("username", name)
                    .add("first_name", firstName)
                    .add("last_name", lastName)
                    .add("phone", phone)
                    .add("old_password", oldPassword)
                    .add("new_password", newPassword)
                    .add("team",metTeam.getText().toString().equals(Restring.getString(this, com.obvalin.R.string.select_text))?Restring.getString(this,com.obvalin.R.string.empty):metTeam.getText())
                    .build();
        } else {
            commonParams = new CommonParams.Builder()
                    .add("access_token", Dependencies.getAccessToken(this))
                    .add("timezone", -Dependencies.getTimeZoneInMinutes())
                    .add("device_type", Dependencies.getDeviceType(this))
                    .add("device_token", Dependencies.getDeviceToken(this))
                    .add("username", name)
                    .add("first_name", firstName)
                    .add("last_name", lastName)
                    .add("phone", phone)
                    .add("team",metTeam.getText().toString().equals(Restring.getString(this, com.obvalin.R.string.select_text))?Restring.getString(this,com.obvalin.R.string.empty):metTeam.getText())
                    .build();
        }

        // The digits-only phone is what fleetInfo stores after success. render and
        // performCancelAction add the "+" only for display.
        final String contact = phone;
        RestClient.getApiInterface(this).editProfile(Dependencies.getStringLocale(this), commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, false) {
            @Override
            public void success(final CommonResponse commonResponse) {
                // On success fleetInfo takes the saved name, phone and team, and the access token
                // returned by the server replaces the stored one. performCancelAction then reloads
                // the fields from fleetInfo and locks them again.
                UniversalPojo universalPojo = commonResponse.toResponseModel(UniversalPojo.class);
                isProfileUpdating = false;
                fleetInfo.setName(name);
                fleetInfo.setPhone(contact);
                metName.setText(fleetInfo.getName());
                metPhone.setText(fleetInfo.getPhone().contains("+") ? fleetInfo.getPhone() : "+" + fleetInfo.getPhone());
                fleetInfo.setSelectedTeam(metTeam.getText().toString());
                Dependencies.saveAccessToken(ProfileActivity.this, universalPojo.getAccessToken());
                performCancelAction();
            }

            @Override
            public void failure(final APIError error) {
                Log.e("performSave: ", "hit fail");
                isProfileUpdating = false;
                // Retry runs updateProfile again from the current field values, checks included.
                // Cancel leaves edit mode and drops the edits.
                new OptionsDialog.Builder(ProfileActivity.this)
                        .message(Restring.getString(ProfileActivity.this, com.obvalin.R.string.failed_to_save_profile_text) + error.getMessage())
                        .positiveButton(com.obvalin.R.string.retry_text)
                        .negativeButton(com.obvalin.R.string.cancel_text)
                        .listener(new OptionsDialog.Listener() {
                            @Override
                            public void performPositiveAction(int id, Bundle args) {
                                updateProfile();
                            }

                            @Override
                            public void performNegativeAction(int id, Bundle args) {
                                performCancelAction();
                            }
                        }).build().show();
            }
        });
    }

    /**
     * In edit mode the left-hand field icons use the normal variants. setNormalIcons restores the
     * light ones in view mode.
     */
    private void setEditIcons() {
        imgLeftPhone.setImageResource(com.obvalin.R.drawable.ic_phone);
        imgLeftUser.setImageResource(com.obvalin.R.drawable.ic_user);
        imgLeftPassword.setImageResource(com.obvalin.R.drawable.ic_icon_lock_field);
        imgLeftTeam.setImageResource(com.obvalin.R.drawable.team_icon);
    }

    private void setNormalIcons() {
        imgLeftPhone.setImageResource(com.obvalin.R.drawable.ic_phone_light);
        imgLeftUser.setImageResource(com.obvalin.R.drawable.ic_user_light);
        imgLeftPassword.setImageResource(com.obvalin.R.drawable.ic_icon_lock_field_light);
        imgLeftTeam.setImageResource(com.obvalin.R.drawable.team_icon_light);
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        switch (i) {
            case EditorInfo.IME_ACTION_DONE:
                btndoneEditing.performClick();
        }
        return false;
    }
    /**
     * Fetches the fleet's signup template. When it has items, it opens VerificationActivity with
     * the profile, the template items and name, the editable flag, and a marker that the call came
     * from this screen.
     */
    private void signupData() {
        final CommonParams params = new CommonParams.Builder()
                .add("fleet_access_token", Dependencies.getAccessToken(this))
                .add("fleet_id", Utils.toInt(fleetInfo.getFleet_id()))
                .add("mobile_device", 1)
                .build();

        RestClient.getApiInterface(this).viewSignupFleet(Dependencies.getStringLocale(this), params.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(final CommonResponse commonResponse) {
                SignupTemplateData signupTemplateData = commonResponse.toResponseModel(SignupTemplateData.class);
                if (signupTemplateData.getSignup_template_items() != null && !signupTemplateData.getSignup_template_items().isEmpty()) {
                    Bundle data = new Bundle();
                    // fleetInfo takes the template's team-enabled flag before it is packed, so the
                    // verification screen receives the updated value.
                    fleetInfo.setIsTeamenabled(signupTemplateData.isTeamEnabled());
                    data.putParcelable(FleetInfo.class.getName(), fleetInfo);
                    data.putParcelableArrayList(UniversalPojo.class.getName(), signupTemplateData.getSignup_template_items());
                    data.putString(SignupTemplateData.class.getName(), signupTemplateData.getSignup_template_name());
                    data.putBoolean(ProfileActivity.class.getName(), true);
                    data.putBoolean("is_editable", signupTemplateData.isEditable());
                    // Request code 530 matches the case in onActivityResult that takes the
                    // returned FleetInfo.
                    Transition.transitForResult(ProfileActivity.this, VerificationActivity.class, 530, data);
                } else {
                    Utils.snackBar(ProfileActivity.this, Restring.getString(ProfileActivity.this, com.obvalin.R.string.no_data_found), rlSignupdetails, 0);
                }
            }

            @Override
            public void failure(final APIError error) {
                error.getMessage();

            }
        });

    }
   /**
    * Loads the team list for the spinner. render calls it only when the team row is shown, and a
    * failure leaves the spinner empty.
    */
   private void getTeamandTagsDetails() {
        final CommonParams params = new CommonParams.Builder()
                .add("access_token",Dependencies.getAccessToken(this))
                .build();
        RestClient.getApiInterface(this).getTeamTagsOnSignup(Dependencies.getStringLocale(this), params.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(final CommonResponse commonResponse) {
                UniversalPojo pojo = commonResponse.toResponseModel(UniversalPojo.class);
                setTeams(pojo);
            }
            @Override
            public void failure(final APIError error) {
            }
        });
    }
    /**
     * Fills the spinner with the returned team names and mirrors each selection into metTeam.
     */
    private void setTeams(final UniversalPojo pojo) {
        final ArrayList<String> dropdownList =pojo.getTeams();
        spnTeams.setAdapter(new ArrayAdapter<>(this, com.obvalin.R.layout.layout_custom_field_drop_down_list_item, dropdownList));
        spnTeams.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                metTeam.setText(dropdownList.get(i));
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Preselects the team stored in fleetInfo, compared trimmed and without case. With teams
        // ["North", "South "] and stored "south", pos becomes 1. With no match, pos stays 0, the
        // first team, which the listener then writes into metTeam.
        int pos = 0;
        for (int i = 0; i < dropdownList.size(); i++) {
            if (fleetInfo.getSelectedTeam(this).trim().equalsIgnoreCase(dropdownList.get(i).trim())) {
                pos = i;
            }
        }
        spnTeams.setSelection(pos);
    }
}
