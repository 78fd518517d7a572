package com.elvevik.base.ui

/**
 * 页面基础接口
 */
interface BaseView {
    /**
     * 创建标题栏(子类可重写)；null 表示没有标题栏
     */
    fun createTitleBar(): TitleBar? = null
}
