/*
 * Two helpers that set every given view to GONE or to VISIBLE in one call.
 */
package com.obvalin.adapter

import android.view.View

fun hide(vararg views: View) {
    for (view in views) view.visibility = View.GONE
}

fun show(vararg views: View) {
    for (view in views) view.visibility = View.VISIBLE
}
