/*
 * Hosts three PhbListFragment pages in a NoScrollViewPager and keeps three text tabs in step with
 * it. initViews builds the pager adapter on childFragmentManager and adds a listener that restyles
 * the tabs whenever the page changes. initView makes each tab move the pager to its page. Tab
 * clicks, page positions and the listener all share one order: tv_ri is 0, tv_yue is 1, tv_zong is
 * 2. findView caches views by id until onDestroyView clears the cache.
 */
package com.elvevik.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.elvevik.R
import com.elvevik.adapter.TabPagerAdapter
import com.elvevik.base.ui.BaseUiFragment
import com.elvevik.base.ui.TitleBar
import com.elvevik.order.OrderTypes
import com.elvevik.widgets.MyPageListner
import com.elvevik.widgets.NoScrollViewPager

class PhbOrderMoneyFragment: BaseUiFragment() {

    private lateinit var pageAdapter: TabPagerAdapter

    private var mCacheView: HashMap<Int, View>? = null

    override fun createTitleBar(): TitleBar? {
        return null
    }

    override fun initListener() {

    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun initViews() {
        // Going through childFragmentManager makes the pages children of this fragment.
        pageAdapter= TabPagerAdapter(childFragmentManager)
        // Every page gets the same type OrderTypes.timedType and a different status. The order of
        // these addFragment calls fixes positions 0, 1 and 2, which the tab clicks and the
        // listener depend on.
        pageAdapter.addFragment(PhbListFragment(OrderTypes.timedType,OrderTypes.normalCode),"日排名")
        pageAdapter.addFragment(PhbListFragment(OrderTypes.timedType,OrderTypes.timedCode),"月排名")
        pageAdapter.addFragment(PhbListFragment(OrderTypes.timedType,OrderTypes.vipCode),"总排名")
        findView<NoScrollViewPager>(R.id.viewpager_phb_order_money)!!.adapter=pageAdapter
        findView<NoScrollViewPager>(R.id.viewpager_phb_order_money)!!.addOnPageChangeListener(object : MyPageListner() {
            override fun onPageSelected(position: Int) {
                // The position decides which tab goes first into highlightTab; the other two
                // follow in either order.
                when(position)
                {
                    0->
                    {
                        highlightTab(findView<TextView>(R.id.tv_ri)!!,findView<TextView>(R.id.tv_yue)!!,findView<TextView>(R.id.tv_zong)!!)
                    }
                    1->
                    {
                        highlightTab(findView<TextView>(R.id.tv_yue)!!,findView<TextView>(R.id.tv_ri)!!,findView<TextView>(R.id.tv_zong)!!)
                    }
                    2->
                    {
                        highlightTab(findView<TextView>(R.id.tv_zong)!!,findView<TextView>(R.id.tv_ri)!!,findView<TextView>(R.id.tv_yue)!!)
                    }
                }
            }
        })
        findView<NoScrollViewPager>(R.id.viewpager_phb_order_money)!!.setScanScroll(false)
    }

    override fun initParams(bundle: Bundle?) {
        initBaseLayout(com.huayanglaobindriver.R.layout.fragment_phb_ordermoney)
    }

    override fun retry() {
    }

    /**
     * Setting currentItem to a different page fires onPageSelected, so the listener restyles the
     * tabs; clicking the tab already shown changes nothing.
     */
    override fun initView() {
        findView<TextView>(R.id.tv_ri)!!.setOnClickListener {
            findView<NoScrollViewPager>(R.id.viewpager_phb_order_money)!!.currentItem=0
        }
        findView<TextView>(R.id.tv_yue)!!.setOnClickListener {
            findView<NoScrollViewPager>(R.id.viewpager_phb_order_money)!!.currentItem=1
        }
        findView<TextView>(R.id.tv_zong)!!.setOnClickListener {
            findView<NoScrollViewPager>(R.id.viewpager_phb_order_money)!!.currentItem=2
        }

    }

    /**
     * Returns the cached view for id, or looks it up in this fragment's view and caches it.
     * Returns null without caching when the view isn't there yet, so a later call tries again.
     */
    fun <T : View> findView(id: Int): T? {
        if (mCacheView == null) {
            mCacheView = HashMap()
        }
        var view = mCacheView!![id]
        if (view == null) { // 从布局中获取控件
            view = this.view?.findViewById<View>(id) ?:return null
            mCacheView!![id] = view
        }
        return view as T
    }

    /**
     * The first tab gets white text on the orage_text_bg drawable, and the other two get the amap
     * subtitle color with no background. Passing each tab once leaves exactly one highlighted.
     */
    fun highlightTab(selectedTab: TextView, unselectedTab1: TextView, unselectedTab2: TextView) {
        selectedTab.setTextColor(ContextCompat.getColor(requireActivity(), com.huayanglaobindriver.R.color.white))
        selectedTab.setBackgroundResource(com.huayanglaobindriver.R.drawable.orage_text_bg)
        unselectedTab1.setTextColor(ContextCompat.getColor(requireActivity(), com.amap.api.navi.R.color.amap_navi_color_forbidden_yellow_subtitle))
        unselectedTab1.setBackground(null)
        unselectedTab2.setTextColor(ContextCompat.getColor(requireActivity(), com.amap.api.navi.R.color.amap_navi_color_forbidden_yellow_subtitle))
        unselectedTab2.setBackground(null)
    }

    override fun clearCache() {
        mCacheView?.clear()
    }

    /**
     * Dropping the cached views stops a recreated view from reusing ones from the destroyed
     * hierarchy.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }
}
