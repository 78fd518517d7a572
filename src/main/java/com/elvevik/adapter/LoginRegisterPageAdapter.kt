/*
 * Pages a fixed list of prebuilt views. Each page's key object is the view itself, so
 * isViewFromObject compares identity and destroyItem removes the view that instantiateItem added.
 */
package com.elvevik.adapter

import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

class LoginRegisterPageAdapter(viewList: ArrayList<View>) : PagerAdapter() {
   var viewList = viewList

    //返回viewpager中的总的item数
    override fun getCount(): Int{
      return viewList.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
      return view == `object`
    }

    //移出当前位置的view
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
      container.removeView(viewList[position])
    }

    /**
     * 在这里填充页面
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
      // addView needs a view with no parent, and removal in destroyItem lets a page be added
      // again.
      container.addView(viewList[position])
      return viewList[position]
    }

}
