/*
 * Shows the background-check notice with one continue button.
 */
package com.obvalin.activities;

import android.os.Bundle;
import android.view.View;

import com.obvalin.R;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

/**
 * Tells the fleet that a background check is needed and leads to its authorization.
 */
public class BackgroundCheckActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_background_check);
        Utils.setOnClickListener(this, findViewById(R.id.btnContinue));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnContinue) {
            // Continue opens the authorization screen through Transition.transit and passes no
            // extras.
            Transition.transit(this, AuthorizationActivity.class);
        }
    }
}
