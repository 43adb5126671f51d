/*
 * Shows the invoice HTML for a completed ride in a WebView with JavaScript enabled. The HTML comes
 * from an Extras parcelable in the launching intent. The back button and the system back key both
 * go through performBackAction, which opens HomeActivity with the stored FleetInfo in a bundle.
 */
package com.obvalin.activities

import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.TextView
import com.kwik.messenger.R
import com.obvalin.HomeActivity
import com.obvalin.appdata.Dependencies
import com.obvalin.appdata.Restring
import com.obvalin.model.Extras
import com.obvalin.model.FleetInfo
import com.obvalin.structure.BaseActivity
import com.obvalin.utility.Transition
import com.obvalin.utility.Utils

class RideCompletedWebView : BaseActivity(), View.OnClickListener {

    /**
     * This id is compared with the clicked view's id in onClick to detect the back button.
     */
    private val iBack = R.id.llBack

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.obvalin.R.layout.activity_ride_completed_web_view)

        val webView = findViewById<WebView>(com.obvalin.R.id.webViewInvoice)
        val webSetting: WebSettings = webView.settings
        webSetting.javaScriptEnabled = true
        // The !! throws if the activity is started without extras; the same applies below if the
        // Extras parcelable is missing.
        val extras = intent.extras!!
        val invoiceExtras = extras.getParcelable<Extras>(Extras::class.java.name)
        val tvTitle: TextView = findViewById(com.obvalin.R.id.tvTitle)
        tvTitle.text = Restring.getString(this, com.obvalin.R.string.ride_completed)

        // With a null base URL the page has no origin to resolve relative links against, so it
        // should contain only inline content.
        webView.loadDataWithBaseURL(null, invoiceExtras!!.invoice_html, "text/html", "utf-8", null)
        Utils.setOnClickListener(this, findViewById(iBack))
    }

    override fun onClick(v: View) {
        when (v.id) {
            iBack -> performBackAction()
        }
    }

    private fun performBackAction() {
        val bundle = Bundle()
        bundle.putParcelable(FleetInfo::class.java.name, Dependencies.getFleetInfo(this))
        Transition.transit(this, HomeActivity::class.java, true, bundle)
    }

    /**
     * Overridden so the system back key takes the same path to HomeActivity rather than just
     * finishing this screen.
     */
    override fun onBackPressed() {
        performBackAction()
    }
}
