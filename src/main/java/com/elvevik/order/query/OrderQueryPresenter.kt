package com.elvevik.order.query

import com.elvevik.api.DriverApi
import com.elvevik.api2.ApiClient
import com.elvevik.base.BasePresenter
import com.elvevik.common.ApiParamsBuilder

class OrderQueryPresenter : BasePresenter<DriverView>() {

    fun queryDetail(transfer: String?, id: String?) {
        // The response is passed to the view whatever its code, so onTransferResult has to
        // check the code itself.
        launchSafely(
            block = {
                val driverApi = ApiClient.getInstanceLazy().createService(DriverApi::class.java)
                val resp = driverApi.transferOrder(transfer, id)
                view.onTransferResult(resp)
            }
        )
    }

    fun queryList(latitude: String, longitude: String) {
        // As in queryDetail, the raw response goes on with no code check and no loading dialog.
        launchSafely(
            block = {
                val driverApi = ApiClient.getInstanceLazy().createService(DriverApi::class.java)
                val resp = driverApi.findNearbyDrivers(
                    ApiParamsBuilder.buildCoordinateTenantParams(latitude, longitude)
                )
                view.onDriverListResult(resp)
            }
        )
    }
}
