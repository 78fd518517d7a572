/*
 * Shows the driver ranking as two swipeable tabs, one fragment each, ordered money first and count
 * second. The adapter must be set on the pager before setupWithViewPager, because the tab layout
 * builds its tabs from the adapter's pages and titles.
 */
package com.elvevik.activity

import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import com.elvevik.R
import com.elvevik.adapter.TabPagerAdapter
import com.elvevik.base.ui.BaseUiActivity
import com.elvevik.fragment.PhbOrderMoneyFragment
import com.elvevik.fragment.PhbOrderNumFragment
import com.elvevik.widgets.xtablayout.XTabLayout

/**
 * 司机排行榜页面
 */
class DriverPaihangBangActivity : BaseUiActivity() {
    /**
     * Holds both ranking fragments and is created on each onCreate with the activity's fragment
     * manager.
     */
    private lateinit var pageAdapter: TabPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.huayanglaobindriver.R.layout.activity_driverpaihangbang)
        titleBar?.setTitle("司机排行榜")
        initTabs()

    }
    /**
     * 初始化订单金额和订单数量两个排行标签页
     */
    private fun initTabs() {
        pageAdapter = TabPagerAdapter(supportFragmentManager)
        pageAdapter.addFragment(PhbOrderMoneyFragment(), "订单金额")
        pageAdapter.addFragment(PhbOrderNumFragment(),"订单数量")
        findViewById<ViewPager>(R.id.vp_driver_phb).adapter = pageAdapter
        findViewById<XTabLayout>(com.elvevik.R.id.tab_driver_phb)
            .setupWithViewPager(findViewById(R.id.vp_driver_phb))
    }
}
