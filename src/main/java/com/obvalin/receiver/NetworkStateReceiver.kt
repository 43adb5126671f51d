/*
 * Reads the networkInfo extra from a connectivity broadcast, reduces it to a single connected
 * flag, and sends that flag to AppManager as a network state change.
 */
package com.obvalin.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.NetworkInfo

import com.obvalin.appdata.AppManager
import com.obvalin.appdata.Constants
import com.obvalin.utility.Log

/**
 * Listens for network connectivity broadcasts and notifies the app (through [AppManager]) whether it is connected.
 */
class NetworkStateReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        Log.d("app", "Network connectivity change")
        val extras = intent.extras

        // An intent without extras sends no state change at all.
        if (extras != null) {

            // A missing networkInfo extra casts to null here instead of throwing, and is then
            // reported as disconnected.
            val ni = extras.get("networkInfo") as NetworkInfo?
            val connected: Boolean

            // Only CONNECTED counts as connected, so states such as CONNECTING or DISCONNECTING
            // report false.
            if (ni != null && ni.state == NetworkInfo.State.CONNECTED) {
                connected = true
            } else {
                connected = false
            }

            AppManager.getInstance().notifyStateChange(Constants.StateChange.NETWORK_STATE_CHANGED, connected)
        }
    }
}
