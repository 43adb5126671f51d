/*
 * Lists Task items as order rows, each showing the task time with a colored status label, the
 * customer name and address on one line, and a timeline marker. The marker depends on the task's
 * linked status, which switches the separator lines above and below a dot, the dot style and a
 * bottom divider so that linked tasks appear joined into one chain. The context passed to the
 * constructor supplies strings and colors, while inflation uses the parent's context.
 */
package com.obvalin.adapter

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.obvalin.R
import com.obvalin.appdata.Constants
import com.obvalin.appdata.Restring
import com.obvalin.model.Task
import com.obvalin.plugin.DividerView
import java.util.ArrayList

class MyOrdersAdapter(var context: Context, var tasksList: ArrayList<Task>) : RecyclerView.Adapter<MyOrdersAdapter.MyOrdersHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyOrdersHolder {
        return MyOrdersHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_view_my_orders, parent, false))
    }

    override fun onBindViewHolder(holder: MyOrdersHolder, position: Int) {
        val task = tasksList[position]
        holder.tvTimeAndType.text = task.getTimeOfTask(context)

        // Two spaces separate the time from the status, and append keeps the span, so only the
        // status text takes the status color.
        holder.tvTimeAndType.append("  ")
        holder.tvTimeAndType.append(getColoredString(Restring.getString(context, task.taskStatusDescription), ContextCompat.getColor(context, task.taskStatus.colorResourceId)))

        // The regex matches a newline character and removes it without inserting a space, so a
        // two-line address becomes one line; the name and comma are added only when customerName
        // is non-empty.
        holder.tvAddress.text = if(task.customerName.isEmpty())task.jobAddress.replace("\\n".toRegex(), "") else task.customerName+", "+task.jobAddress.replace("\\n".toRegex(), "")

        val linkingStatus = Constants.TASK_LINKING_STATUS.getLinkingSatusByValue(task.linkedStatus)

        when (linkingStatus) {
            // A standalone task gets a filled dot, no connector lines and the divider that closes
            // its group.
            Constants.TASK_LINKING_STATUS.ONLY_TASK -> {
                hide(holder.vSeparator)
                holder.imgDot.setBackgroundResource(R.drawable.black_color_oval)
                hide(holder.vSeparatorAboveDot)
                show(holder.vDivider)
            }
            // The first task of a chain draws only the line below the dot and omits the divider so
            // the next row continues it.
            Constants.TASK_LINKING_STATUS.FIRST_TASK -> {
                show(holder.vSeparator)
                hide(holder.vSeparatorAboveDot)
                holder.imgDot.setBackgroundResource(R.drawable.black_color_oval)
                hide(holder.vDivider)
            }
            Constants.TASK_LINKING_STATUS.LAST_TASK -> {
                hide(holder.vSeparator)
                show(holder.vSeparatorAboveDot)
                holder.imgDot.setBackgroundResource(R.drawable.white_oval_stroke)
                show(holder.vDivider)
            }
            else -> {
                // Any other status gets lines above and below and a hollow dot, joining the row to
                // its neighbours on both sides.
                show(holder.vSeparator)
                show(holder.vSeparatorAboveDot)
                holder.imgDot.setBackgroundResource(R.drawable.white_oval_stroke)
                hide(holder.vDivider)
            }
        }
    }

    override fun getItemCount(): Int {
        return tasksList.size
    }

    inner class MyOrdersHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTimeAndType: TextView
        val tvAddress: TextView
        val vSeparatorAboveDot: DividerView
        val vSeparator: DividerView
        val imgDot: ImageView
        val vDivider: View

        init {
            tvTimeAndType = itemView.findViewById(R.id.tvTimeAndType)
            tvAddress = itemView.findViewById(R.id.tvAddress)
            vSeparatorAboveDot = itemView.findViewById(R.id.vSeparatorAboveDot)
            vSeparator = itemView.findViewById(R.id.vSeparator)
            imgDot = itemView.findViewById(R.id.imgDot)
            vDivider = itemView.findViewById(R.id.vDivider)
        }
    }


    private fun getColoredString(mString: String, colorId: Int): Spannable {
        val spannable = SpannableString(mString)
        spannable.setSpan(ForegroundColorSpan(colorId), 0, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }
}
