/*
 * Binds a list of JobDetail records into item_cod_details rows through the package's ViewHolder,
 * one row per item. Each bind builds three labelled strings from string resources: the order id,
 * the job date converted from a UTC timestamp to day/month/year, and the amount placed after a
 * currency symbol.
 */
package com.obvalin.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.obvalin.R
import com.obvalin.model.JobDetail
import java.text.SimpleDateFormat
import java.util.TimeZone

class CodAdapter(val items: List<JobDetail>) :
        RecyclerView.Adapter<ViewHolder>() {

    /**
     * The 'Z' is quoted, so it is matched as a literal character; the time is read as UTC and shown
     * as the device's local date.
     */
    val fromDateFormt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").apply { timeZone = TimeZone.getTimeZone("UTC") }
    /**
     * No time zone is set, so output uses the device default, and a UTC time near midnight can
     * show as the next or previous calendar day.
     */
    val toFormat = SimpleDateFormat("dd/MM/yyyy")

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_cod_details, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvOrderId?.text = "${holder.tvOrderId.context.getString(R.string.order_id)}: ${items[position].uniqueOrderId}"
        holder.tvDate?.text = "${holder.tvOrderId.context.getString(R.string.date)}: ${toFormat.format(fromDateFormt.parse(items[position].jobDate))}"
        holder.tvCodAmt?.text = "${holder.tvOrderId.context.getString(R.string.cod_amt)}: ${holder.tvOrderId.context.getString(R.string.currency_symbol)}${items[position].totalAmount}"
    }
}
