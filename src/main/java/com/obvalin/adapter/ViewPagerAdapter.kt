/*
 * Supplies ViewPager2 pages from a list of PagerItem, with the page count equal to the list size
 * and each page using the fragment stored at its index.
 */
package com.obvalin.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.obvalin.model.PagerItem
import java.util.ArrayList

class ViewPagerAdapter(fragmentManager: FragmentManager, lifecycle: Lifecycle) : FragmentStateAdapter(fragmentManager, lifecycle) {

    var pagerList: ArrayList<PagerItem> = ArrayList<PagerItem>()

    /**
     * This swaps the list reference only; no notify call is made here.
     */
    fun setFragments(fragments: ArrayList<PagerItem>) {
        this.pagerList = fragments
    }

    override fun getItemCount(): Int {
        return pagerList.size
    }

    override fun createFragment(position: Int): Fragment {
        return pagerList[position].fragment
    }
}
