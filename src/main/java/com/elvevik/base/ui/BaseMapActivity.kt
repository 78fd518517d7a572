/*
 * Provides turn-by-turn navigation with the AMap navigation SDK on top of BaseUiActivity. onCreate
 * takes the instance from AMapNavi.getInstance and registers this activity as its listener, while
 * the subclass supplies the AMapNaviView. The activity's onResume, onPause and onDestroy are
 * forwarded to that view. On destroy, navigation is also stopped and the AMapNavi instance
 * destroyed. Most listener callbacks are empty: only the integer route failure callback reports
 * something, and cancelling navigation finishes the activity.
 */
package com.elvevik.base.ui

import android.os.Bundle
import android.util.Log
import android.view.Window
import android.widget.Toast
import com.amap.api.navi.AMapNavi
import com.amap.api.navi.AMapNaviListener
import com.amap.api.navi.AMapNaviView
import com.amap.api.navi.AMapNaviViewListener
import com.amap.api.navi.model.AMapCalcRouteResult
import com.amap.api.navi.model.AMapLaneInfo
import com.amap.api.navi.model.AMapModelCross
import com.amap.api.navi.model.AMapNaviCameraInfo
import com.amap.api.navi.model.AMapNaviCross
import com.amap.api.navi.model.AMapNaviInfo
import com.amap.api.navi.model.AMapNaviLocation
import com.amap.api.navi.model.AMapNaviRouteNotifyData
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo
import com.amap.api.navi.model.AMapServiceAreaInfo
import com.amap.api.navi.model.AimLessModeCongestionInfo
import com.amap.api.navi.model.AimLessModeStat
import com.amap.api.navi.model.NaviInfo
import com.autonavi.tbt.TrafficFacilityInfo
import com.elvevik.util.NaviErrorUtils

/**
 * 地图导航 Activity 基类
 */
open class BaseMapActivity : BaseUiActivity(), AMapNaviListener,
    AMapNaviViewListener {

    /**
     * mAMapNavi is set in onCreate. mAMapNaviView is never assigned here, so a subclass must
     * assign it (setNaviView) before onResume, or onResume, onPause and onDestroy throw
     * UninitializedPropertyAccessException. The empty callbacks below satisfy both listener
     * interfaces so that subclasses override only what they need.
     */
    lateinit var mAMapNavi: AMapNavi
    lateinit var mAMapNaviView: AMapNaviView

    /**
     * Only assigns the field; nothing in this class registers the activity as the view's listener,
     * even though it implements AMapNaviViewListener.
     */
    fun setNaviView(naviView: AMapNaviView) {
        mAMapNaviView = naviView
    }

    fun getNaviView(): AMapNaviView = mAMapNaviView

    /**
     * mAMapNavi is assigned in this class's onCreate, so a subclass can use this getter once
     * super.onCreate has returned.
     */
    fun getAMapNavi(): AMapNavi = mAMapNavi

    /**
     * Runs BaseActivity's setup first (event registration, loading dialog, AppManager tracking)
     * and then prepares navigation.
     */
    @Override
    override fun onCreate(savedInstanceState: Bundle?) {
        // super.onCreate sets no content, so the window feature request below still comes before
        // any setContentView, as Android requires; subclasses must set content only after this
        // returns.
        super.onCreate(savedInstanceState)
        //去掉title
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Built from the application context, so the navigation object does not keep this activity
        // as its context; the activity is attached only as a listener.
        mAMapNavi = AMapNavi.getInstance(applicationContext)
        mAMapNavi.addAMapNaviListener(this)
        // Turns on the SDK's built-in voice guidance.
        mAMapNavi.setUseInnerVoice(true)

    }

    /**
     * super runs first, so BaseActivity dismisses the dialog and unregisters before teardown. Then
     * the view is destroyed, navigation is stopped, and the AMapNavi instance is destroyed, in
     * that order.
     */
    @Override
    override fun onDestroy() {
        super.onDestroy()
        /**
         * 方法: 销毁导航view
         */
        mAMapNaviView.onDestroy()
        /**
         * 方法:
         * AMapNavi.stopNavi(); 停止导航
         */
        mAMapNavi.stopNavi()
        /**
         * 方法:
         * AMapNavi.destroy(); 销毁导航
         */
        mAMapNavi.destroy()
    }

    /**
     * 导航界面左下角文字导航信息文本回调
     * @param text
     */
    override fun onGetNavigationText(text: String?) {
    }

    /**
     * 导航引导信息回调
     */
    override fun onNaviInfoUpdate(naviinfo: NaviInfo?) {
    }

    /**
     * 导航界面左下角文字导航信息文本回调
     * @param type
     * @param text
     */
    override fun onGetNavigationText(type: Int, text: String?) {

    }

    /**
     * 到达目的地回调
     */
    override fun onArriveDestination() {

    }

    /**
     * 导航播报提示音回调
     *  @param type
     */
    override fun onPlayRing(type: Int) {

    }

    /**
     *  启动导航后回调函数
     */
    override fun onStartNavi(naviType: Int) {
    }

    /**
     *  当GPS位置有更新时的回调
     */
    override fun onLocationChange(naviLocation: AMapNaviLocation?) {

    }

    /**
     * 导航过程中的信息更新
     */
    override fun onNaviInfoUpdated(naviinfo: AMapNaviInfo?) {
    }

    override fun onEndEmulatorNavi() {
    }

    /**
     * 导航过程中的信息更新
     * @param naviNotifyData 路线通知信息
     */
    override fun onNaviRouteNotify(naviNotifyData: AMapNaviRouteNotifyData?) {

    }

    /**
     * 导航过程中更新交通设施信息的回调
     * @param cameraInfos
     */
    override fun OnUpdateTrafficFacility(cameraInfos: Array<AMapNaviTrafficFacilityInfo?>?) {
    }

    /**
     * 导航过程中更新交通设施信息的回调
     * @param trafficFacilityInfo
     */
    override fun OnUpdateTrafficFacility(trafficFacilityInfo: AMapNaviTrafficFacilityInfo?) {

    }

    /**
     * The three OnUpdateTrafficFacility overloads differ only in argument type, and all three are
     * empty here.
     */
    override fun OnUpdateTrafficFacility(facilityInfo: TrafficFacilityInfo?) {

    }

    override fun onServiceAreaUpdate(serviceAreaInfos: Array<AMapServiceAreaInfo?>?) {
    }

    /**
     * 显示路口放大图回调
     */
    override fun showCross(aMapNaviCross: AMapNaviCross?) {
    }

    /**
     * 隐藏路口放大图回调
     */
    override fun hideCross() {

    }

    /**
     * 显示车道信息
     * @param laneInfo
     */
    override fun showLaneInfo(laneInfo: AMapLaneInfo?) {
    }

    /**
     * 显示车道信息
     * @param laneInfos
     */
    override fun showLaneInfo(laneInfos: Array<AMapLaneInfo?>?, laneBackgroundInfo: ByteArray?, laneRecommendedInfo: ByteArray?) {

    }

    /**
     *  隐藏车道信息回调
     */
    override fun hideLaneInfo() {

    }

    /**
     * 计算路线成功回调
     */
    override fun onCalculateRouteSuccess(routeIds: IntArray?) {

    }

    /**
     * 计算路线失败回调
     * @param errorInfo 错误码
     */
    override fun onCalculateRouteFailure(errorInfo: Int) {
        // Logs the code and the NaviErrorUtils message under the dm tag, then shows them in a long
        // toast. For example, errorInfo 3 gives a toast starting "errorInfo：3,Message：" followed
        // by that message.
        Log.e("dm", "--------------------------------------------")
        Log.i(
            "dm",
            "路线计算失败：错误码=" + errorInfo + ",Error Message= " + NaviErrorUtils.getErrorMessage(errorInfo)
        )
        Log.i(
            "dm", "错误码详细链接见：http://lbs.amap.com/api/android-navi-sdk/guide/tools/errorcode/"
        )
        Log.e("dm", "--------------------------------------------")
        Toast.makeText(
            this,
            "errorInfo：" + errorInfo + ",Message：" + NaviErrorUtils.getErrorMessage(
                errorInfo
            ), Toast.LENGTH_LONG
        ).show()
    }

    /**
     *  导航创建失败时的回调函数。
     */
    override fun onInitNaviFailure() {

    }

    /**
     * 导航创建成功时的回调函数
     */
    override fun onInitNaviSuccess() {

    }

    /**
     * 显示转弯回调
     * @param aMapModelCross
     */
    override fun showModeCross(aMapModelCross: AMapModelCross?) {

    }

    /**
     * 隐藏转弯回调
     */
    override fun hideModeCross() {
    }

    override fun onReCalculateRouteForYaw() {
    }

    override fun onReCalculateRouteForTrafficJam() {
    }

    override fun onArrivedWayPoint(wayID: Int) {
    }

    override fun onGpsOpenStatus(enabled: Boolean) {

    }

    override fun onLockMap(isLock: Boolean) {

    }

    /**
     * Finishing leads to onDestroy, which stops and destroys navigation.
     */
    override fun onNaviCancel() {
        finish()
    }

    /**
     * Takes no action on the back click and returns false.
     */
    override fun onNaviBackClick(): Boolean {
        return false
    }

    override fun onNaviMapMode(isLock: Int) {

    }

    override fun onNaviTurnClick() {

    }

    override fun onNextRoadClick() {

    }

    override fun onScanViewButtonClick() {

    }

    override fun onNaviViewLoaded() {

    }

    override fun onMapTypeChanged(mapType: Int) {

    }

    override fun onNaviSetting() {

    }

    override fun onGpsSignalWeak(isWeak: Boolean) {

    }

    override fun onNaviViewShowMode(showMode: Int) {

    }

    override fun onTrafficStatusUpdate() {

    }

    override fun updateAimlessModeStatistics(statInfo: AimLessModeStat?) {

    }

    override fun updateAimlessModeCongestionInfo(congestionInfo: AimLessModeCongestionInfo?) {

    }

    override fun updateCameraInfo(aMapCameraInfos: Array<AMapNaviCameraInfo?>?) {

    }

    /**
     * 同时显示前方两个摄像头回调
     *
     * @param monitorcameraInfo 前方一号摄像头
     * @param monitorcameraInfo_1 前方二号摄像头
     * @param cameraIndex 摄像头下标
     */
    override fun updateIntervalCameraInfo(monitorcameraInfo: AMapNaviCameraInfo?, monitorcameraInfo_1: AMapNaviCameraInfo?, cameraIndex: Int) {
    }

    override fun onCalculateRouteSuccess(result: AMapCalcRouteResult?) {

    }

    /**
     * This result-object overload is empty; only the integer onCalculateRouteFailure overload
     * above reports failures.
     */
    override fun onCalculateRouteFailure(result: AMapCalcRouteResult?) {

    }

    override fun notifyParallelRoad(parallelRoadType: Int) {

    }

    override fun onPause() {
        super.onPause()
        // Forwarded after BaseActivity's onPause has already cleared keep-screen-on.
        mAMapNaviView.onPause()
    }

    override fun onResume() {
        super.onResume()
        // BaseActivity sets keep-screen-on before the map view resumes.
        mAMapNaviView.onResume()
    }
}
