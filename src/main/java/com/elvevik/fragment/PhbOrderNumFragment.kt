/*
 * Shows three ranking lists in one pager and keeps three text tabs in step with it. initContent
 * builds the adapter with three PhbListFragment pages in tab order, attaches it to the pager and
 * registers a page listener that restyles the tabs. initViews makes each tab set the pager's
 * currentItem to its own index. Taps and page changes meet only through the pager, so the tab
 * styling lives in the page listener alone.
 */
package com.elvevik.fragment

import android.os.Bundle
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.amap.api.navi.R as NaviR
import com.huayanglaobindriver.R as AppR
import com.elvevik.R
import com.elvevik.adapter.TabPagerAdapter
import com.elvevik.base.ui.BaseUiFragment
import com.elvevik.base.ui.TitleBar
import com.elvevik.order.OrderTypes
import com.elvevik.widgets.MyPageListner
import com.elvevik.widgets.NoScrollViewPager

class PhbOrderNumFragment : BaseUiFragment() {
    
    /**
     * Created in initContent; as a lateinit, reading it before that throws.
     */
    private lateinit var pageAdapter: TabPagerAdapter
    
    override fun createTitleBar(): TitleBar? = null
    
    override fun initListener() {
    }
    
    override fun retry() {
    }
    
    /**
     * The indices 0, 1 and 2 must match the order in which initContent adds pages: tv_ri opens the
     * first page, tv_yue the second and tv_zong the third.
     */
    override fun initViews() {
        requireView().findViewById<TextView>(R.id.tv_ri).setOnClickListener {
            requireView().findViewById<NoScrollViewPager>(R.id.viewpager_phb_order_num).currentItem = 0
        }
        requireView().findViewById<TextView>(R.id.tv_yue).setOnClickListener {
            requireView().findViewById<NoScrollViewPager>(R.id.viewpager_phb_order_num).currentItem = 1
        }
        requireView().findViewById<TextView>(R.id.tv_zong).setOnClickListener {
            requireView().findViewById<NoScrollViewPager>(R.id.viewpager_phb_order_num).currentItem = 2
        }
    }
    
    override fun initContent() {
        pageAdapter = TabPagerAdapter(childFragmentManager)
        // All three pages share normalType and differ only by the code argument; the order of
        // these calls fixes each page's index, which the tab handlers and the when below rely on.
        pageAdapter.addFragment(PhbListFragment(OrderTypes.normalType, OrderTypes.normalCode), "日排名")
        pageAdapter.addFragment(PhbListFragment(OrderTypes.normalType, OrderTypes.timedCode), "月排名")
        pageAdapter.addFragment(PhbListFragment(OrderTypes.normalType, OrderTypes.vipCode), "总排名")
        requireView().findViewById<NoScrollViewPager>(R.id.viewpager_phb_order_num).adapter = pageAdapter
        
        requireView().findViewById<NoScrollViewPager>(R.id.viewpager_phb_order_num).addOnPageChangeListener(object : MyPageListner() {
            override fun onPageSelected(position: Int) {
                // The first argument gets the highlight and the other two are reset, e.g. position
                // 1 passes tv_yue first and tv_ri and tv_zong after it; any position outside 0..2
                // leaves the tabs unchanged.
                when (position) {
                    0 -> {
                        updateTabColors(
                            requireView().findViewById<TextView>(R.id.tv_ri),
                            requireView().findViewById<TextView>(R.id.tv_yue),
                            requireView().findViewById<TextView>(R.id.tv_zong)
                        )
                    }
                    1 -> {
                        updateTabColors(
                            requireView().findViewById<TextView>(R.id.tv_yue),
                            requireView().findViewById<TextView>(R.id.tv_ri),
                            requireView().findViewById<TextView>(R.id.tv_zong)
                        )
                    }
                    2 -> {
                        updateTabColors(
                            requireView().findViewById<TextView>(R.id.tv_zong),
                            requireView().findViewById<TextView>(R.id.tv_ri),
                            requireView().findViewById<TextView>(R.id.tv_yue)
                        )
                    }
                }
            }
        })
        
        requireView().findViewById<NoScrollViewPager>(R.id.viewpager_phb_order_num).setScanScroll(false)
    }
    
    override fun initData(savedInstanceState: Bundle?) {
    }
    
    /**
     * Gives selected white text and the orage_text_bg drawable, and gives the other two a shared
     * color from the navigation library with no background, so one call leaves exactly one tab
     * marked.
     */
    fun updateTabColors(selected: TextView, other1: TextView, other2: TextView) {
        selected.setTextColor(ContextCompat.getColor(requireActivity(), AppR.color.white))
        selected.setBackgroundResource(AppR.drawable.orage_text_bg)
        other1.setTextColor(ContextCompat.getColor(requireActivity(), NaviR.color.amap_navi_color_forbidden_yellow_subtitle))
        other1.background = null
        other2.setTextColor(ContextCompat.getColor(requireActivity(), NaviR.color.amap_navi_color_forbidden_yellow_subtitle))
        other2.background = null
    }
    
    override fun initParams(savedInstanceState: Bundle?) {
        // Every id looked up in initViews and initContent has to exist in this layout, or
        // findViewById returns null and the call fails.
        initBaseLayout(AppR.layout.fragment_phb_ordernum)
    }
}
