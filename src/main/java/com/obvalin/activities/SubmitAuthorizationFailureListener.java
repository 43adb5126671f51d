package com.obvalin.activities;

import android.os.Bundle;

import com.obvalin.dialog.AlertDialog;

/**
 * Listener of the message dialog shown when the authorization is refused. Dismissing it leaves the
 * fleet on the authorization screen, where it can submit again.
 */
public class SubmitAuthorizationFailureListener implements AlertDialog.Listener {

    public SubmitAuthorizationFailureListener(SubmitAuthorizationResolver submitAuthorization) {
    }

    @Override
    public void performPostAlertAction(int purpose, Bundle bundle) {
    }
}
