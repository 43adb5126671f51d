/*
 * Shows whether the fleet's registration is approved (registration_status 1) or pending, plus the
 * sign-up template's name and its label: value lines when the intent carries them. Every extra is
 * optional; with none the screen shows pending and no template. updateRegistrationStatus is the
 * push entry point. On the main thread it writes the pushed status into the fleet held here, into
 * AppManager and into storage, then redraws with the pushed message. Opened from the profile, it
 * sets the updated fleet as the result; otherwise an approval passes the fleet on to
 * LoginDataParser.
 */
package com.obvalin.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Dependencies;
import com.obvalin.appdata.LoginDataParser;
import com.obvalin.appdata.Restring;
import com.obvalin.model.AppNotification;
import com.obvalin.model.FleetInfo;
import com.obvalin.model.SignupTemplateData;
import com.obvalin.model.UniversalPojo;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.Utils;

import java.util.ArrayList;

/**
 * Shows the fleet's registration state. Opened from the profile it also lists the filled sign-up
 * template and hands a pushed status back as its result. Otherwise a pushed approval continues the
 * login routing.
 */
public class VerificationActivity extends BaseActivity {
    private FleetInfo fleetInfo;
    private boolean fromProfile;
    private TextView tvRegistrationStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification);
        tvRegistrationStatus = findViewById(R.id.tvRegistrationStatus);
        TextView tvTemplateName = findViewById(R.id.tvTemplateName);
        LinearLayout llTemplateItems = findViewById(R.id.llTemplateItems);

        Bundle bundle = getIntent().getExtras();
        ArrayList<UniversalPojo> templateItems = null;
        String templateName = null;
        if (bundle != null) {
            fleetInfo = bundle.getParcelable(FleetInfo.class.getName());
            // The profile screen marks itself with a boolean under its class name; without it the
            // flag is false and the login routing applies.
            fromProfile = bundle.getBoolean(ProfileActivity.class.getName(), false);
            templateItems = bundle.getParcelableArrayList(UniversalPojo.class.getName());
            templateName = bundle.getString(SignupTemplateData.class.getName());
        }
        // A null message shows only the approved or pending line.
        showRegistrationStatus(null);

        tvTemplateName.setText(Utils.assign(templateName));
        // Hidden for both a missing and an empty template name.
        tvTemplateName.setVisibility(templateName == null || templateName.isEmpty() ? View.GONE : View.VISIBLE);
        if (templateItems != null) {
            // One plain TextView per item, added in list order with 8px padding above and below.
            for (UniversalPojo item : templateItems) {
                TextView tvItem = new TextView(this);
                tvItem.setText(Utils.assign(item.getLabel()) + ": " + Utils.assign(item.getValue()));
                tvItem.setPadding(0, 8, 0, 8);
                llTemplateItems.addView(tvItem);
            }
        }
    }

    private void showRegistrationStatus(String message) {
        // Only status 1 counts as approved; a missing fleet or any other value reads as pending.
        boolean approved = fleetInfo != null && fleetInfo.getRegistration_status() == 1;
        String text = Restring.getString(this, approved ? R.string.verification_approved : R.string.verification_pending);
        if (message != null && !message.isEmpty()) {
            text = text + "\n\n" + message;
        }
        tvRegistrationStatus.setText(text);
    }

    /**
     * Called from the push service's thread with a registration-status update.
     */
    public void updateRegistrationStatus(final AppNotification notification) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Without a fleet from the intent there is nothing to update, so the push is
                // dropped.
                if (fleetInfo == null) return;
                fleetInfo.setRegistration_status(notification.getRegistration_status());
                AppManager.getInstance().setFleetInfo(fleetInfo);
                Dependencies.saveFleetInfo(VerificationActivity.this, fleetInfo);
                showRegistrationStatus(notification.getMessage());
                if (fromProfile) {
                    // Only the result is set; the profile receives the updated fleet when this
                    // screen closes.
                    setResult(RESULT_OK, new Intent().putExtra(FleetInfo.class.getName(), fleetInfo));
                }
                // Outside the profile flow, only an approval moves on; a pending push just redraws
                // the message.
                if (!fromProfile && fleetInfo.getRegistration_status() == 1) {
                    new LoginDataParser(VerificationActivity.this).enBundleAndPassData(fleetInfo);
                }
            }
        });
    }
}
