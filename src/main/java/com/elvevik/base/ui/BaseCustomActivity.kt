/*
 * Adds the MVP view methods on top of BaseMapActivity's navigation objects: loading calls drive
 * the inherited mLoadingDialog and toasts show briefly. It also records whether navigation has
 * started, so refreshNavi only restarts it after onStartNavi has fired.
 */
package com.elvevik.base.ui

import android.widget.Toast
import com.amap.api.navi.AMapNavi
import com.amap.api.navi.model.NaviLatLng
import com.elvevik.base.AddressMvpView
import com.elvevik.base.BasePresenter
import com.elvevik.map.CarMarkerController

/**
 * 导航 + MVP 父类: BaseMapActivity's navigation with a presenter. A subclass sets presenter and
 * mAMapNaviView in onCreate.
 */
open class BaseCustomActivity<P : BasePresenter<*>> : BaseMapActivity(), AddressMvpView {
    /**
     * Reading it before the subclass assigns it throws UninitializedPropertyAccessException.
     */
    lateinit var presenter: P

    /** 导航语音是否开启 */
    var IsDaoHangVoice = true

    /** The car marker on the navigation map, created once that map has loaded. */
    var carMarkerController: CarMarkerController? = null

    private var naviStarted = false

    val naviInstance: AMapNavi
        get() = mAMapNavi

    /** Plans the driving route that navigation follows. */
    fun calculateNaviRoute(start: NaviLatLng, end: NaviLatLng) {
        // Uses one start point, one end point and an empty waypoint list.
        mAMapNavi.calculateDriveRoute(arrayListOf(start), arrayListOf(end), arrayListOf(), 0)
    }

    /** Restarts navigation on the last planned route when it was already running. */
    fun refreshNavi() {
        if (naviStarted) mAMapNavi.startNavi(1)
    }

    override fun onStartNavi(naviType: Int) {
        naviStarted = true
    }

    override fun showLoading(msg: String) {
        mLoadingDialog.setMessage(msg)
        mLoadingDialog.show()
    }

    override fun dismissLoading2() {
        mLoadingDialog.dismiss()
    }

    override fun showToast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }
}
