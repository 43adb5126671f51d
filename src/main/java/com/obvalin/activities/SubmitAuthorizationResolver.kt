/*
 * Handles the server reply to an authorization submission made from AuthorizationActivity. On
 * success it sets checkerAuthorization to 1 on the app manager's fleetInfo and saves it to
 * storage. It then passes the fleetInfo to LoginDataParser. On failure it shows an alert with the
 * error message, wired to SubmitAuthorizationFailureListener.
 */
package com.obvalin.activities

import android.app.Activity
import com.obvalin.appdata.Dependencies
import com.obvalin.appdata.LoginDataParser
import com.obvalin.dialog.AlertDialog
import com.obvalin.retrofit2.APIError
import com.obvalin.retrofit2.CommonResponse
import com.obvalin.retrofit2.ResponseResolver

/**
 * The activity argument drives the base resolver. authActivity supplies the app manager and the
 * context for saving, parsing and dialogs.
 */
class SubmitAuthorizationResolver(
    private val authActivity: AuthorizationActivity,
    activity: Activity,
    showLoader: Boolean?,
    cancellable: Boolean?
) : ResponseResolver<CommonResponse<*>>(activity, showLoader, cancellable) {
    override fun success(commonResponse: CommonResponse<*>) {
        val fleetInfo = authActivity.appManager.fleetInfo
        fleetInfo.checkerAuthorization = 1
        // The flag is written back and saved before enBundleAndPassData, so the in-memory and
        // stored copies already carry it when the data is passed on.
        authActivity.appManager.fleetInfo = fleetInfo
        Dependencies.saveFleetInfo(authActivity, fleetInfo)
        LoginDataParser(authActivity).enBundleAndPassData(fleetInfo)
    }

    override fun failure(error: APIError<*>) {
        AlertDialog.Builder(authActivity)
            .message(error.message)
            .listener(SubmitAuthorizationFailureListener(this))
            .build()
            .show()
    }
}
