package com.obvalin.activities;

import android.os.Bundle;

import com.obvalin.dialog.AlertDialog;

/**
 * Listener of the message dialog shown when the authorization is refused. Dismissing it leaves the
 * fleet on the authorization screen, where it can submit again.
 */
public class AuthorizationActivitySubmitAuthorization1Failure1 implements AlertDialog.Listener {

    public AuthorizationActivitySubmitAuthorization1Failure1(AuthorizationActivitySubmitAuthorization1 submitAuthorization) {
    }

    @Override
    public void performPostAlertAction(int purpose, Bundle bundle) {
    }
}
