/*
 * Shows two tabs, each backed by a sharing fragment with its own title, in a ViewPager. The
 * fragments are added before the adapter is attached, and tab_mainshare is then bound to the pager
 * with setupWithViewPager.
 */
package com.elvevik.activity

import android.os.Bundle
import com.huayanglaobindriver.R
import com.elvevik.adapter.TabPagerAdapter
import com.elvevik.base.ui.BaseUiActivity
import com.elvevik.fragment.ShareChengkeFragment
import com.elvevik.fragment.ShareDriverFragment
import kotlinx.android.synthetic.main.activity_mainshare.*

class MainShareActivity : BaseUiActivity() {
    private lateinit var pageAdapter: TabPagerAdapter
    private fun setupTabs() {
        // Uses the activity's support fragment manager, so the tab fragments belong to this
        // activity.
        pageAdapter = TabPagerAdapter(supportFragmentManager)
        pageAdapter.addFragment(ShareChengkeFragment(), "邀请客户")
        pageAdapter.addFragment(ShareDriverFragment(), "推荐司机")
        vp_share.setAdapter(pageAdapter)
        tab_mainshare.setupWithViewPager(vp_share)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mainshare)
        titleBar?.setTitle("推荐有奖")
        setupTabs()
    }
}
