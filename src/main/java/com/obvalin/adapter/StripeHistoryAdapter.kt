/*
 * Shows a paged history of Transfer records with a loading footer for infinite scroll. Data rows
 * and the footer share one list: each Transfer carries an itemType of DATA or PROGRESS, and
 * getItemViewType reads it to choose the holder. showLoading appends a placeholder PROGRESS item
 * and asks the listener for the next page. Further showLoading calls do nothing until setMore is
 * called, and removeLoading drops the footer only while it is still the last item.
 */
package com.obvalin.adapter

import android.app.Activity
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvalin.R
import com.obvalin.appdata.Dependencies
import com.obvalin.appdata.Restring
import com.obvalin.model.kycdetails.Transfer
import com.obvalin.utility.DateUtils
import com.obvalin.utility.Utils
import java.util.ArrayList

class StripeHistoryAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private var activity: Activity
    private var onLoadMoreListener: OnLoadMoreListener
    private var transferList: ArrayList<Transfer>
    /**
     * These are the view type values compared against Transfer.itemType; a Transfer whose itemType
     * is neither value is inflated as a progress row.
     */
    private var DATA = 0
    private val PROGRESS = 1
    /**
     * This flag gates showLoading: it is cleared on each load request and set again only by
     * setMore, so repeated scroll callbacks cannot trigger duplicate page requests.
     */
    private var isMoreLoading = true

    constructor(onLoadMoreListener: OnLoadMoreListener, activity: Activity, transferList: ArrayList<Transfer>) {
        this.onLoadMoreListener = onLoadMoreListener
        this.activity = activity
        this.transferList = transferList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if(viewType == DATA) {
            StripeViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_stripe, parent, false))
        } else
            ProgressViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_progress_stripe, parent, false))
    }

    /**
     * This replaces the held list, so later showLoading and removeLoading calls mutate the new
     * list.
     */
    fun updateHistory(transferList: ArrayList<Transfer>) {
        this.transferList = transferList
        notifyDataSetChanged()
    }

    fun showLoading() {
        if (isMoreLoading) {
            isMoreLoading = false
            // Posting defers the insert to a later message on this thread's looper, since
            // RecyclerView rejects adapter change notifications made while it is scrolling or
            // computing layout.
            Handler().post {
                // append a progress item, then ask for the next page
                transferList.add(Transfer())
                transferList[transferList.size - 1].itemType = PROGRESS
                notifyItemInserted(transferList.size - 1)
                onLoadMoreListener.onLoadMore()
            }
        }
    }

    fun removeLoading() {
        if (transferList.size > 0 && transferList[transferList.size - 1].itemType == PROGRESS) {
            transferList.removeAt(transferList.size - 1)
            // After removal, the old last index equals the new size: with five items, index 4 is
            // removed and notifyItemRemoved(4) is sent.
            notifyItemRemoved(transferList.size)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return transferList[position].itemType
    }

    /**
     * Progress rows need no binding; only StripeViewHolder rows are filled.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is StripeViewHolder) {
            val transfer = transferList[position]
            holder.tvJobId.text = "#${transfer.jobId}"
            holder.tvAmount.text = "${Restring.getString(activity, R.string.amount)} : ${Utils.convertToTwoDecimal(transfer.amount.toString())} ${transfer.currency}"
            // The creation time is shifted by the negated zone offset in minutes before it is
            // formatted with the configured date pattern and locale.
            holder.tvTimeAndType.text = DateUtils.getInstance().getFormattedDate(DateUtils.getInstance().convertTimeIntoTimezone(transfer.creationDatetime, -Dependencies.getTimeZoneInMinutes().toLong(), activity),
                    Dependencies.getDateAndTimeFormat(activity), Dependencies.getLocale(activity))
            if(transfer.isTransfered) {
                holder.tvJobStatus.text = Restring.getString(activity, R.string.successful_text)
                holder.tvJobStatus.setBackgroundResource(R.color.snackbar_bg_color_success)
            }else {
                holder.tvJobStatus.text = Restring.getString(activity, R.string.failed_text)
                holder.tvJobStatus.setBackgroundResource(R.color.snackbar_bg_color_error)
            }
            // Failed transfers show the stripeResponse text as the reason, while successful ones
            // hide the reason view so a recycled holder does not keep an old reason.
            if(transfer.isTransfered)
                holder.tvReason.visibility = View.GONE
            else {
                holder.tvReason.visibility = View.VISIBLE
                holder.tvReason.text = "${Restring.getString(activity, R.string.reason)}: ${transfer.stripeResponse}"
            }
        }
    }

    override fun getItemCount(): Int {
        return transferList.size
    }

    class StripeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvJobId: TextView = itemView.findViewById(R.id.tvJobId)
        val tvTimeAndType: TextView = itemView.findViewById(com.kwik.messenger.R.id.tvTimeAndType)
        val tvAmount: TextView = itemView.findViewById(R.id.tvAmount)
        val tvJobStatus: TextView = itemView.findViewById(R.id.tvJobStatus)
        val tvReason: TextView = itemView.findViewById(R.id.tvReason)
    }

    class ProgressViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface OnLoadMoreListener {
        fun onLoadMore()
    }

    fun setMore() {
        isMoreLoading = true
    }

    fun getColoredString(mString: String, colorId: Int): Spannable {
        val spannable = SpannableString(mString)
        spannable.setSpan(ForegroundColorSpan(colorId), 0, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }
}
