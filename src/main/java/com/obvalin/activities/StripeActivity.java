package com.obvalin.activities;

import android.os.Bundle;
import android.view.View;

import com.obvalin.HomeActivity;
import com.obvalin.R;
import com.obvalin.appdata.Dependencies;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

/**
 * The Stripe connect step of the login routing. Skipping it is remembered, so later logins go
 * straight home.
 */
public class StripeActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stripe);
        Utils.setOnClickListener(this, findViewById(R.id.btnSkip));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSkip) {
            Dependencies.setStripeConnectSkipped(this, true);
            // The extras carry the FleetInfo and button type that home expects.
            Transition.transit(this, HomeActivity.class, getIntent().getExtras());
        }
    }
}
