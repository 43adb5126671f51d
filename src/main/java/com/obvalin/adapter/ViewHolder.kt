/*
 * Holds the three TextViews of an item_cod_details row, found once by id so CodAdapter only sets
 * their text on each bind.
 */
package com.obvalin.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvalin.R

class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val tvOrderId = view.findViewById<TextView>(R.id.tvOrderId)
    val tvDate = view.findViewById<TextView>(R.id.tvDate)
    val tvCodAmt = view.findViewById<TextView>(R.id.tvCodAmt)
}
