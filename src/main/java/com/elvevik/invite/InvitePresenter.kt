/*
 * Loads invite data and submits withdrawals for an InviteView, calling DriverApi inside
 * launchSafely. loadInvites makes two requests in turn, both keyed by the stored driver id and
 * recomId: the customer list first, then the invite records. Each response with code 200 fills its
 * own list on the view. withdraw builds its request from the amount through ApiParamsBuilder and
 * reports to onWithdrawn only on code 200.
 */
package com.elvevik.invite

import com.elvevik.api.DriverApi
import com.elvevik.api2.ApiClient
import com.elvevik.base.BasePresenter
import com.elvevik.common.ApiParamsBuilder
import com.elvevik.util.AppPrefs2

class InvitePresenter : BasePresenter<InviteView>() {

    fun loadInvites(recomId: String) {
        view.showLoading("加载中 请稍后")
        launchSafely {
            // 获取客户列表
            val custResp = ApiClient.instanceLazy.createService(DriverApi::class.java)
                .selectInvitesByRecomId(AppPrefs2.getDriverId(), recomId)
            // A non-200 code skips showYaoqingList but still goes on to request the invite records.
            if (custResp.code == 200) {
                view.showYaoqingList(custResp.data.cust)
            }

            // 获取邀请记录列表
            val inviteResp = ApiClient.instanceLazy.createService(DriverApi::class.java)
                .getInviteRecords(AppPrefs2.getDriverId(), recomId)
            if (inviteResp.code == 200) {
                view.showLiushuiList(inviteResp.data)
            }
        }
    }

    fun withdraw(amount: String?) {
        view.showLoading("提现中 请稍后")
        launchSafely {
            // A null amount is handed to the builder as it is.
            val request = ApiParamsBuilder.buildYaoqingTixianRequest(amount)
            val resp = ApiClient.instanceLazy.createService(DriverApi::class.java)
                .updateCommissionAccount(request)
            if (resp.code == 200) {
                view.onWithdrawn(resp)
            }
        }
    }
}
