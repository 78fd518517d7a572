/*
 * Requests a listen report through DriverApi and passes the result to TingdanReportView. The
 * loading message is shown before the request is launched.
 */
package com.elvevik.tingdan.report

import com.elvevik.api.DriverApi
import com.elvevik.api2.ApiClient
import com.elvevik.base.BasePresenter
import com.elvevik.common.ApiParamsBuilder

class TingdanReportPresenter : BasePresenter<TingdanReportView>() {

    fun reportTingdan(roomId: String, audioPath: String, id: String) {
        view.showLoading("请稍后")  // 显示等待框
        launchSafely({
            val driverApi = ApiClient.getInstanceLazy().createService(DriverApi::class.java)
            // roomId, audioPath and id are packed by buildTingdanReportRequest into the single
            // request that getListenReport takes.
            val resp = driverApi.getListenReport(
                ApiParamsBuilder.buildTingdanReportRequest(roomId, audioPath, id)
            )
            // Only code 200 reaches showReport with resp.data. Any other code shows its message.
            if (resp.code == 200) {
                view.showReport(resp.data)
            } else view.showToast(resp.msg)
        })
    }
}
