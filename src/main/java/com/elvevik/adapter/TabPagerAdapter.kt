/*
 * Supplies a ViewPager with fragments and tab titles kept in two parallel lists, indexed by page
 * position. Pages entering the window are shown and pages leaving it are hidden through fragment
 * transactions instead of being destroyed.
 */
package com.elvevik.adapter

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Only the page in view is resumed; the others stay at most started.
 */
class  TabPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm,FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private val fragments = mutableListOf<Fragment>()
    private val titles = mutableListOf<String>()
    private var fragmentManager: FragmentManager? = null

    init {
        this.fragmentManager = fm
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titles[position]
    }

    /**
     * Adds to both lists together so a fragment and its title keep the same index.
     */
    fun addFragment(fragment: Fragment, title: String) {
        fragments.add(fragment)
        titles.add(title)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val obj = super.instantiateItem(container, position)
        fragmentManager?.beginTransaction()?.show(obj as Fragment)?.commit()
        return obj
    }

    override   fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        val fragment = fragments[position]
        fragmentManager!!.beginTransaction().hide(fragment).commit()
    }


}
