/*
 * Pairs a tab title, empty by default, with the fragment that tab shows.
 */
package com.obvalin.model

import androidx.fragment.app.Fragment

data class PagerItem(
    var title: String = "",
    var fragment: Fragment
)
