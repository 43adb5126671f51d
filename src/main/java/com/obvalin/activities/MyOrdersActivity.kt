/*
 * Shows the user's orders in two tabs, built from one list of titled MyOrdersFragment pages. The
 * first page is created with true for today's orders and the second with false for older ones. The
 * adapter is bound to the pager, and TabLayoutMediator then keeps the tabs and pages in step.
 */
package com.obvalin.activities

import android.os.Bundle
import com.google.android.material.tabs.TabLayoutMediator
import com.obvalin.R
import com.obvalin.adapter.ViewPagerAdapter
import com.obvalin.fragment.MyOrdersFragment
import com.obvalin.model.PagerItem
import com.obvalin.structure.BaseActivity
import kotlinx.android.synthetic.main.activity_my_orders.*

class MyOrdersActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_orders)

        init()
    }

    private fun init() {
        setUpViewPager()

        llBack.setOnClickListener { finish() }
    }

    private fun setUpViewPager() {
        val items = ArrayList<PagerItem>()
        items.add(PagerItem("Today's Orders", MyOrdersFragment.newInstance(true)))
        items.add(PagerItem("Older Orders", MyOrdersFragment.newInstance(false)))

        val adapter = ViewPagerAdapter(supportFragmentManager, lifecycle)
        adapter.setFragments(items)
        // With only two pages, a limit of one keeps the page next to the current one built as
        // well.
        vpOrders.offscreenPageLimit = 1
        vpOrders.adapter = adapter

        // Tab titles are read by position from the same items list, so the order of the items sets
        // the order of the tabs.
        TabLayoutMediator(tlTabs, vpOrders) { tab, position ->
            tab.text = items[position].title
        }.attach()
    }
}
