/*
 * Loads and lists the courier's pending cash-on-delivery orders and the total cash still to be
 * remitted. onCreate sets up the layout, the back button, the list and a header with the fleet id,
 * then calls getData. getData posts the access token and id to pendingAmt. On success it drops
 * placeholder rows, shows the empty message or the list, binds a CodAdapter and shows the overall
 * pending amount.
 */
package com.obvalin.activities

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.obvalin.R
import com.obvalin.adapter.CodAdapter
import com.obvalin.appdata.AppManager
import com.obvalin.appdata.Dependencies
import com.obvalin.model.PendingData
import com.obvalin.retrofit2.APIError
import com.obvalin.retrofit2.CommonParams
import com.obvalin.retrofit2.CommonResponse
import com.obvalin.retrofit2.ResponseResolver
import com.obvalin.retrofit2.RestClient
import com.obvalin.structure.BaseActivity
import kotlinx.android.synthetic.main.activity_task_cod.*

class ActivityCodOrders : BaseActivity(), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task_cod)
        llBack.setOnClickListener(this)
        rvCOD.layoutManager = LinearLayoutManager(this)
        // Every ".0" in the fleet id is removed, so a value such as "123.0" is shown as "123".
        tvId.text = "${getString(R.string.kwikster_id)} ${AppManager.getInstance().fleetInfo.fleet_id.replace(".0", "")}"
        getData()

    }

    override fun onClick(v: View) {
        if (v == llBack)
            onBackPressed()
    }

    private fun getData() {
        val params = CommonParams.Builder()
        params.add("fleet_access_token", Dependencies.getAccessToken(this))
        // The id is cleaned the same way as the header, so the request and the screen show the
        // same value.
        params.add("kwikster_id", AppManager.getInstance().fleetInfo.fleet_id.replace(".0", ""))
        RestClient.getApiInterface(this).pendingAmt(Dependencies.getStringLocale(this), params.build().map)
            .enqueue(object : ResponseResolver<CommonResponse<*>>(this, true, true) {
                override fun success(commonResponse: CommonResponse<*>) {
                    val data: PendingData = commonResponse.toResponseModel(PendingData::class.java)
                    // Rows with uniqueOrderId "0" or "0.0" are removed before the size check, so
                    // they never count as orders and never reach the adapter.
                    data.jobDetails.removeAll {
                        it.uniqueOrderId == "0.0" || it.uniqueOrderId == "0"
                    }
                    // If only placeholder rows came back, the list is empty after filtering and
                    // the no-orders message is shown.
                    if (data.jobDetails.size == 0) {
                        tvNoOrders.visibility = View.VISIBLE
                    } else {
                        tvNoOrders.visibility = View.GONE
                    }
                    rvCOD.adapter = CodAdapter(data.jobDetails)
                    // The label, currency symbol, a space and the amount are joined with no other
                    // separator.
                    tvCashRemitted.text = getString(R.string.cash_to_be_remmited) + getString(R.string.currency_symbol) + " ${data.overallCodPendingAmount}"
                }

                override fun failure(error: APIError<*>) {
                }
            })
    }
}
