/*
 * Gives BaseActivity a white status bar color and a PhoneTitleView title bar, plus helpers to show
 * or dismiss the shared loading dialog.
 */
package com.elvevik.base.ui

import com.elvevik.widgets.PhoneTitleView

/**
 * UI父类,带导航栏,默认白色，其他颜色类似
 */
open class BaseUiActivity: BaseActivity() {

    override fun getStatusBarColor(): String {
        return "#FFFFFF"
    }

    fun dismissLoading() {
        mLoadingDialog.dismiss()
    }

    /**
     * 方便子类显示Loading时调用
     */
    fun showLoadingDialog(msg: String) {
        mLoadingDialog.setMessage(msg)
        mLoadingDialog.show()
    }

    override public fun createTitleBar(): TitleBar? {
        /**
         * 创建标题布局(子类可重写)
         */
        return PhoneTitleView(this)
    }
}
