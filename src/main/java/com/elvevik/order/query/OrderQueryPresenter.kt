package com.elvevik.order.query

import com.elvevik.api.DriverApi
import com.elvevik.api2.ApiClient
import com.elvevik.base.BasePresenter
import com.elvevik.common.ApiParamsBuilder

class OrderQueryPresenter : BasePresenter<DriverView>() {

    fun transferOrder(orderId: String?, driverId: String?) {
        // The response is passed to the view whatever its code, so onTransferResult has to
        // check the code itself.
        launchSafely(
            block = {
                val driverApi = ApiClient.getInstanceLazy().createService(DriverApi::class.java)
                val resp = driverApi.transferOrder(orderId, driverId)
                view.onTransferResult(resp)
            }
        )
    }

    fun loadNearbyDrivers(latitude: String, longitude: String) {
        // As in transferOrder, the raw response goes on with no code check and no loading dialog.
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
