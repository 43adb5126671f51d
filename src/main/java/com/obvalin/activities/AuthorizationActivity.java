/*
 * Shows one authorize button that sends the stored access token to insertCheckerFleet.
 * SubmitAuthorizationResolver then handles both the success and the failure answer.
 */
package com.obvalin.activities;

import android.os.Bundle;
import android.view.View;

import com.obvalin.R;
import com.obvalin.appdata.Dependencies;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.structure.BaseActivity;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.utility.Utils;

/**
 * The fleet authorizes the background check; the answer is handled by
 * SubmitAuthorizationResolver (routing goes on, or its message is shown).
 */
public class AuthorizationActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorization);
        Utils.setOnClickListener(this, findViewById(R.id.btnAuthorize));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnAuthorize) {
            // Each tap sends a new request, because the button is not disabled here.
            submitAuthorization();
        }
    }

    private void submitAuthorization() {
        CommonParams params = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .build();
        RestClient.getApiInterface(this).insertCheckerFleet(Dependencies.getStringLocale(this), params.getMap())
                .enqueue((ResponseResolver) new SubmitAuthorizationResolver(this, this, true, false));
    }
}
