/*
 * All three ViewPager page-change callbacks are no-ops, so an instance that isn't extended
 * observes nothing.
 */
package com.elvevik.widgets

import androidx.viewpager.widget.ViewPager

/**
 * Page listener with empty defaults, so a screen overrides only what it needs.
 */
open class MyPageListner : ViewPager.OnPageChangeListener {
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
    override fun onPageScrollStateChanged(state: Int) {}
    override fun onPageSelected(position: Int) {}
}
