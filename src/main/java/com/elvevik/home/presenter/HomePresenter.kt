/*
 * Loads the driver home screen's data through DriverApi calls and forwards each result to the
 * HomeView, showing the server message as a long Toast on most failure codes. Every network call
 * runs in a fresh service from ApiClient inside launchSafely, reading shared values such as
 * AppPrefs2.tenantId. Going on duty follows a fixed order: requestLocationPermission asks for all
 * runtime permissions, and only the granted callback continues into loadInspectDriver. Separately,
 * startPushService starts and binds the socket service and keeps its connection in the one mutable
 * field, and loadWeilanPoints stores fence points in AppPrefs2.
 */
package com.elvevik.home.presenter

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.Toast

import com.yanzhenjie.permission.Rationale
import com.yanzhenjie.permission.RequestExecutor
import com.yanzhenjie.permission.runtime.Permission
import com.elvevik.api.DriverApi
import com.elvevik.api2.ApiClient
import com.elvevik.base.BasePresenter
import com.elvevik.common.ApiParamsBuilder
import com.elvevik.common.BaseApplication
import com.elvevik.data.procotol.getWeilanReq
import com.elvevik.service.PushServiceConnection
import com.elvevik.im.MyWebSocketClientService
import com.elvevik.util.AppMetaData
import com.elvevik.util.AppPrefs2
import com.elvevik.util.DialogManager
import com.elvevik.util.PermissionHelper
import com.elvevik.widgets.ConfirmDialog

/**
 * Implementing Rationale lets this presenter be passed as the rationale handler when
 * PermissionHelper requests permissions.
 */
class HomePresenter : BasePresenter<HomeView>(), Rationale<List<String>> {
    /**
     * Stays null until startPushService runs and afterwards holds only the connection from its
     * latest call.
     */
    private var pushServiceConnection: PushServiceConnection? = null
    /**
     * requestLocationPermission asks for this whole array in a single request.
     */
    private val PERMISSIONS = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_BACKGROUND_LOCATION,
        Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.CALL_PHONE,
        Manifest.permission.RECORD_AUDIO,
    )

    /**
     * Builds the order-start parameters and calls getNewListenNumber; only code 200 hands the data
     * to the view, and any other code shows the server's msg.
     */
    fun loadInspectDriver() {
        view.showLoading("请稍后")
        launchSafely(
            block = {
                val apiService = ApiClient.instanceLazy.createService(DriverApi::class.java)
                val orderStartParams = ApiParamsBuilder.buildOrderStartParams()
                val listenNumberBase = apiService.getNewListenNumber(orderStartParams)
                if (listenNumberBase.code == 200) {
                    //成功
                    view.onInspectResult(listenNumberBase.data)
                } else {
                    //失败
                    Toast.makeText(
                        BaseApplication.appContext,
                        listenNumberBase.msg,
                        Toast.LENGTH_LONG
                    ).show()
                }
            },

            )
    }

    /**
     * Uses the same order-start parameters as loadInspectDriver but calls getListenNumber instead.
     */
    fun startListening() {
        view.showLoading("请稍后")
        launchSafely(
            block = {
                val apiService = ApiClient.instanceLazy.createService(DriverApi::class.java)
                val orderStartParams = ApiParamsBuilder.buildOrderStartParams()
                val listenNumberBase = apiService.getListenNumber(orderStartParams)
                if (listenNumberBase.code == 200 || listenNumberBase.code == 201) {
                    view.onStartWork()
                } else {
                    Toast.makeText(
                        BaseApplication.appContext,
                        listenNumberBase.msg,
                        Toast.LENGTH_LONG
                    ).show()
                }
            },
        )
    }

    /**
     * The stored tenantId is sent as it is, even when null.
     */
    fun loadAdminParams() {
        launchSafely(
            block = {
                val apiService = ApiClient.instanceLazy.createService(DriverApi::class.java)
                val tenantId: String? = AppPrefs2.tenantId
                val adminParamsBase = apiService.getAdminParams(tenantId)
                if (adminParamsBase.code == 200) {
                    view.onAdminParamsResult(adminParamsBase.data)
                } else {
                    // Unlike the other loaders, a non-200 code is reported through the view rather
                    // than a Toast.
                    view.showError(adminParamsBase.msg)
                }
            },

            )
    }

    /**
     * The whole response goes to the view without any code check, and the onError lambda is empty,
     * so this method itself reports no failure.
     */
    fun loadAnnouncements() {
        launchSafely(
            block = {
                val apiService = ApiClient.instanceLazy.createService(DriverApi::class.java)
                val tenantId: String? = AppPrefs2.tenantId
                val respBase = apiService.getAnnouncement(tenantId)
                view.onGonggaoLoaded(respBase)
            },
            onError = {})
    }

    /**
     * orderId is forwarded unchanged, and a null id is not stopped here.
     */
    fun loadOrder(orderId: String?) {
        view.showLoading("获取订单中 请稍后")
        launchSafely(
            block = {
                val apiService = ApiClient.instanceLazy.createService(DriverApi::class.java)
                val baseResp = apiService.getOrderById(orderId)
                if (baseResp.code == 200) {
                    view.onOrderResult(baseResp.data)
                } else {
                    //失败
                    Toast.makeText(
                        BaseApplication.appContext,
                        baseResp.msg,
                        Toast.LENGTH_LONG
                    ).show()
                }
            },
        )
    }

    /**
     * The app code comes from the "gsid" metadata entry and is sent with the fixed values
     * "Android" and "A"; the response reaches the view unchecked, and errors are only logged.
     */
    fun checkVersion() {
        launchSafely(
            block = {
                val apiService = ApiClient.instanceLazy.createService(DriverApi::class.java)
                val appCode = AppMetaData.readMetaData("gsid")
                val respBase = apiService.checkAppUpdate("Android", "A", appCode)
                view.onVersionResult(respBase)
            },
            onError = { e ->
                Log.d("getNewVersion", e.message.toString())
            }
        )
    }

    /**
     * The loading indicator is shown before the request, and each outcome callback decides what
     * happens to it.
     */
    fun requestLocationPermission(activity: Activity) {
        view.showLoading("请稍后")
        PermissionHelper(activity).requestPermissionsWithCallbacks(
            this, PERMISSIONS, object : PermissionHelper.PermissionCallback {
                override fun onPermanentlyDenied(
                    context: Context,
                    permissions: List<String>
                ) {
                }

                // On denial the loading is hidden and a dialog opens, whose confirm action sends
                // the user to this app's settings page.
                override fun onDenied(
                    context: Context,
                    permissions: List<String>
                ) {
                    view.hideLoading()
                    DialogManager.showLoadingDialog(
                        activity,
                        "请先开启录音权限，定位权限，存储权限，拨打电话权限,再听单",
                        object : ConfirmDialog.ConfirmListener {
                            override fun onConfirm() {
                                val permissionHelper = PermissionHelper(activity)
                                permissionHelper.openAppSettings()
                            }
                        }
                    )
                }

                override fun onGranted(
                    context: Context,
                    permissions: List<String>
                ) {
                    // Continues the on-duty flow, and loadInspectDriver shows the loading
                    // indicator again.
                    loadInspectDriver()

                }
            })
    }

    /**
     * A code other than 200 is silently ignored, and exceptions are only logged under the
     * "getShouyeContent" tag.
     */
    fun loadHomeContent(serviceId: String?) {
        launchSafely(
            block = {
                val apiService = ApiClient.instanceLazy.createService(DriverApi::class.java)
                val servicParams = ApiParamsBuilder.buildServiceIdMap(serviceId)
                val getShouyeContent = apiService.getHomeData(servicParams)
                if (getShouyeContent.code == 200) {
                    view.showHomeData(getShouyeContent.data)
                }
            },
            onError = { e ->
                Log.d("getShouyeContent", e.message.toString())
            }
        )
    }

    /**
     * Sends buildServiceParams rather than the order-start parameters used when listening begins,
     * and calls onOffDuty only on code 200.
     */
    fun stopListening() {
        view.showLoading("请稍后")
        launchSafely(
            block = {
                val apiService = ApiClient.instanceLazy.createService(DriverApi::class.java)
                val orderStartParams = ApiParamsBuilder.buildServiceParams()
                val resp = apiService.stopListen(orderStartParams)
                if (resp.code == 200) {
                    view.onOffDuty()
                } else {
                    //失败
                    Toast.makeText(
                        BaseApplication.appContext,
                        resp.msg,
                        Toast.LENGTH_LONG
                    ).show()
                }
            },
        )

    }

    fun loadWeilanPoints() {
        // The request is built before the coroutine starts; Kotlin's toString on a null tenantId
        // yields the text "null".
        val weilanReq = getWeilanReq()
        weilanReq.enclosuretype = "A"
        weilanReq.tenantid = AppPrefs2.tenantId.toString()
        launchSafely(
            block = {
                // A failed load reaches launchSafely, which shows its error.
                val apiService = ApiClient.instanceLazy.createService(DriverApi::class.java)
                val resp = apiService.selectEnclosurePoints(weilanReq)
                if (resp.code == 200) {
                    // Every entry of type "A" overwrites AppPrefs2.points, so with two matches the
                    // second one's locations remain, and with no match the stored points stay
                    // unchanged.
                    for (li in resp.data.indices) {
                        if (resp.data[li].enclosuretype == "A") {
                            AppPrefs2.points = resp.data[li].aroundlocations
                        }
                    }
                }
            },
        )
    }

    fun startPushService(context: Context) {
        // Each call makes a new connection and replaces the field. The push service is started, so
        // its heartbeat runs, and bound, so the connection hands it to SocketHolder.
        pushServiceConnection = PushServiceConnection()
        // The same intent is used both to start the service and to bind to it.
        val bindIntent = Intent(context, MyWebSocketClientService::class.java)
        context.startService(bindIntent)
        // The `!!` cannot fail here because the field was assigned just above.
        context.bindService(bindIntent, pushServiceConnection!!, Context.BIND_AUTO_CREATE)
    }

    /**
     * No explanation is shown to the user: the permission names are only logged, and the request
     * resumes at once, or nothing resumes when executor is null.
     */
    override fun showRationale(context: Context, list: List<String>, executor: RequestExecutor?) {
        // 1. 获取所请求权限的名称
        val permissionNames = Permission.transformText(context, list)

        // 2. 将权限名称转换为字符串
        val permissionNameStr = "请授权该下的权限\n$permissionNames"

        // 3. 记录日志
        Log.e("quanxian", "showRationale $permissionNameStr")

        // 4. 执行权限请求回调
        executor?.execute()
    }

}
