/*
 * Restarts the location update service through AppManager when a broadcast arrives, but only if a
 * non-blank access token is stored.
 */
package com.obvalin.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.obvalin.appdata.AppManager
import com.obvalin.appdata.Dependencies
import com.obvalin.utility.Log

class BootCompletedReceiver : BroadcastReceiver() {

    internal val TAG: String = BootCompletedReceiver::class.java.name

    override fun onReceive(context: Context, intent: Intent) {
        Log.w(TAG, "====starting service...")
        try {
            val token: String = Dependencies.getAccessToken(context)
            // A token that is empty or all whitespace skips the restart, so no location service is
            // started without a token.
            if (token.trim().isNotEmpty()) {
                Log.w(TAG, "==== service started")
                AppManager.getInstance().restartLocationUpdateService(context)
            }
        } catch (ex: Exception) {
            // Any exception from reading the token or restarting the service is printed and not
            // rethrown, so onReceive still returns normally.
            ex.printStackTrace()
        }
    }
}
