/*
 * Shows a driver's salesman-application status and lets the driver apply. The "flagywy" extra
 * picks the status panel: "A" shows ll_shenhe_ok, "C" shows ll_shenhe_no, and any other value
 * shows neither. The commit button opens a confirm dialog. On confirm, the driver id and flag "A"
 * are sent to DriverApi.editSalesmanInfo on the io scheduler, with the result handled on the main
 * thread. The screen closes only on code 200, and the server message is toasted either way.
 */
package com.elvevik.activity

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import com.huayanglaobindriver.R
import com.elvevik.base.ui.BaseUiActivity
import com.elvevik.data.procotol.BaseNoDataResp
import com.elvevik.data.procotol.PostSqYewuyuanReq
import com.elvevik.api.DriverApi
import com.elvevik.api2.ApiClient
import com.elvevik.util.AppPrefs2
import com.elvevik.util.DialogManager
import com.elvevik.widgets.ConfirmDialog
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_yewuyuanshenqing.*

class YeWuYuanShenqingActivity : BaseUiActivity() {

    private var ywyFlag: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_yewuyuanshenqing)
        getTitleBar()?.setTitle("业务员申请")

        // A missing extra becomes the text "null", which falls into the else branch.
        ywyFlag = intent.getStringExtra("flagywy").toString()
        showApplyStatus()
        bindCommitButton()
    }


    private fun showApplyStatus() {
        var statusView: LinearLayout
        // Other values return early, leaving both panels as the layout defines them.
        when (ywyFlag) {
            "A" -> statusView = ll_shenhe_ok
            "C" -> statusView = ll_shenhe_no
            else -> return
        }
        statusView.visibility = View.VISIBLE;
    }


    private fun bindCommitButton() {
        // The button is bound whatever the current status is.
        bt_commit.setOnClickListener {
            DialogManager
                .showLoadingDialog(
                    this@YeWuYuanShenqingActivity,
                    "确认申请成为业务员?",
                    object : ConfirmDialog.ConfirmListener {
                        override fun onConfirm() {
                            // Nothing is sent until the user confirms.
                            submitApplication();
                        }
                    });
        }
    }

    fun submitApplication() {
        showLoadingDialog("请稍后")
        val req = PostSqYewuyuanReq()
        req.id = AppPrefs2.getDriverId()
        // Always sends "A", whatever ywyFlag was.
        req.flagywy = "A"
        ApiClient.getInstanceLazy().createService(DriverApi::class.java).editSalesmanInfo(req)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : Subscriber<BaseNoDataResp>() {
                override fun onCompleted() {

                }

                // Errors only close the loading dialog; no message is shown.
                override fun onError(e: Throwable) {
                    dismissLoading()
                }

                override fun onNext(resp: BaseNoDataResp) {
                    // Only 200 closes the screen; other codes leave it open so the driver can try
                    // again.
                    if (resp.code == 200) {
                        finish()
                    }
                    Toast.makeText(this@YeWuYuanShenqingActivity, resp.msg, Toast.LENGTH_SHORT).show()
                    dismissLoading()
                }
            })
    }
}
