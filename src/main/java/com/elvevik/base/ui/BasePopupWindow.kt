package com.elvevik.base.ui

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.PopupWindow

abstract class BasePopupWindow(activity: Activity) : PopupWindow() {

    lateinit var mPopupView: View
    private var showAnimation: Animation? = null
    private var hideAnimation: Animation? = null

    lateinit var mContext: Activity


    /**
     * Runs from the constructor, so onCreatePopupView and both animation factories are called before
     * subclass properties exist. Size defaults to match_parent in both directions.
     */
    private fun init(
        activity: Activity,
        width: Int = ViewGroup.LayoutParams.MATCH_PARENT,
        height: Int = ViewGroup.LayoutParams.MATCH_PARENT
    ) {
        mContext = activity
        //填充布局
        mPopupView = onCreatePopupView()
        //设置背景
        val dw = ColorDrawable(-0x50000000)
        //设置视图
        contentView = mPopupView
        this.width = width
        this.height = height
        //设置背景图
        setBackgroundDrawable(dw)
        //设置触摸外部可取消显示
        isOutsideTouchable = true
        //如果外部手机返回键监听，则执行父View的onKeyDown方法
        isFocusable = true

        showAnimation = onCreateShowAnimation()
        hideAnimation = onCreateHideAnimation()
    }

    fun getActivity(): Activity {
        return mContext
    }


    //创建弹出窗口的视图
    abstract fun onCreatePopupView(): View

    abstract fun onCreateHideAnimation(): Animation?

    abstract fun onCreateShowAnimation(): Animation?


    /**
     * Anchored to the bottom of the activity's content view. Any running animation is cleared so
     * the show animation starts from the beginning.
     */
    fun showWithAnimation() {
        showAtLocation(mContext.findViewById<View>(android.R.id.content), Gravity.BOTTOM, 0, 0)
        showAnimation?.let {
            mPopupView.clearAnimation()
            mPopupView.startAnimation(it)
        }
    }

    /**
     * The window closes when the hide animation ends, so the animation is seen; without one it
     * closes at once.
     */
    fun dismissWithAnimation() {
        hideAnimation?.let {
            it.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {}
                override fun onAnimationRepeat(animation: Animation?) {}
                override fun onAnimationEnd(animation: Animation?) = dismiss()
            })
            mPopupView.clearAnimation()
            mPopupView.startAnimation(it)
        } ?: dismiss()
    }

    /**
     * Must stay below the showAnimation and hideAnimation declarations; initializers run in order,
     * and moving this above them would reset both to null.
     */
    init {
        init(activity)
    }
}
