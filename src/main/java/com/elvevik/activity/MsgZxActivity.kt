/*
 * Builds the message center as a two-tab pager. initTabs adds two separate OrderMsgFragment
 * instances, titled 系统消息 and 订单消息, to a TabPagerAdapter. It then sets that adapter on the
 * ViewPager and links the XTabLayout to the same pager.
 */
package com.elvevik.activity

import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import com.elvevik.R
import com.elvevik.adapter.TabPagerAdapter
import com.elvevik.base.ui.BaseUiActivity
import com.elvevik.fragment.OrderMsgFragment
import com.elvevik.widgets.xtablayout.XTabLayout

class MsgZxActivity : BaseUiActivity() {

    private lateinit var pagerAdapter: TabPagerAdapter


    private fun initTabs() {
        pagerAdapter = TabPagerAdapter(supportFragmentManager)
        pagerAdapter.addFragment(OrderMsgFragment(), "系统消息")
        pagerAdapter.addFragment(OrderMsgFragment(), "订单消息")
        // The pager gets its adapter before the tab layout is linked to it, and both lookups use
        // the same vp_message view.
        findViewById<ViewPager>(R.id.vp_message).setAdapter(pagerAdapter)
        findViewById<XTabLayout>(R.id.tab_message).setupWithViewPager(findViewById<ViewPager>(R.id.vp_message))

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.huayanglaobindriver.R.layout.activity_msgzx)
        titleBar?.setTitle("消息中心")
        initTabs()
    }

}
