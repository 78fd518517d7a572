/*
 * Shows a test screen with two buttons. Each tap on the first builds a PermissionHelper and
 * requests one fixed set of location, storage, phone-state, call and audio permissions. The
 * outcome arrives through three callbacks: a grant or a permanent denial is only logged, while a
 * plain denial shows a DialogManager dialog whose confirm action calls openAppSettings. The second
 * button gets the shared no-op listener. The activity also implements Rationale, which logs
 * readable permission names and lets the request continue at once.
 */
package com.elvevik.activity

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import com.huayanglaobindriver.R
import com.yanzhenjie.permission.Rationale
import com.yanzhenjie.permission.RequestExecutor
import com.yanzhenjie.permission.runtime.Permission
import com.elvevik.R.id
import com.elvevik.base.ui.BaseUiActivity
import com.elvevik.util.DialogManager
import com.elvevik.util.PermissionHelper
import com.elvevik.widgets.ConfirmDialog

open class TestActivity: BaseUiActivity(),Rationale<List<String>> {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test)
        titleBar?.setTitle("测试")
        bindButtons()
    }
    fun bindButtons(){

        // The same array is passed on every tap, so each request asks for all eight permissions
        // together, whether or not some were granted before.
        val permissions = arrayOf(
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_BACKGROUND_LOCATION",
            "android.permission.ACCESS_LOCATION_EXTRA_COMMANDS",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_PHONE_STATE",
            "android.permission.CALL_PHONE",
            "android.permission.RECORD_AUDIO"
        )

        val bt_test = findViewById<Button>(id.bt_test)
        bt_test.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // A new helper is built per tap, so nothing from an earlier request is kept on the
                // helper.
                val permissionHelper = PermissionHelper(this@TestActivity)
                permissionHelper.requestPermissionsWithCallbacks(
                    this@TestActivity,
                    permissions,
                    object : PermissionHelper.PermissionCallback {
                        override fun onGranted(context: Context, list: List<String>) {
                            //申请权限成功
                            Log.e("quanxian", "onSuccese " + list)
                        }

        // The dialog is shown before the log call, and only its confirm callback leads to the
        // settings screen. Dismissing it any other way does nothing more here.
        override fun onDenied(context: Context, list: List<String>) {
                    DialogManager.instance.showLoadingDialog(
                        this@TestActivity,
                        "请先开启录音权限，定位权限，存储权限，拨打电话权限,再听单",
                        object : ConfirmDialog.ConfirmListener {
                            override fun onConfirm() {
                                PermissionHelper(this@TestActivity).openAppSettings()
                            }
                        })
                            Log.e("quanxian", "onFailed " + list)
                        }

                        // Only logged; no dialog or settings link is offered on this path.
                        override fun onPermanentlyDenied(
                            context: Context,
                            list: List<String>
                        ) {
                            Log.e("quanxian", "onNotApply " + list)
                            //权限被永久拒绝
                        }
                    })
            }
        })
        val btTestTwo = findViewById<Button>(id.bt_testTwo)
        // Taps on the second button are consumed by the shared listener and have no effect.
        btTestTwo.setOnClickListener(EmptyClickListener.Companion.instance)

    }


    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Permission.transformText turns the raw permission strings into display names. The message is
     * only logged, and execute is then called so the request proceeds without waiting for the
     * user. A null executor is skipped.
     */
    override fun showRationale(context: Context, list: List<String>, executor: RequestExecutor?) {
        val mPermissionNames: List<String?> = Permission.transformText(context, list)
        // Concatenating the list uses its toString form, so the names appear in square brackets
        // separated by commas.
        val message: String = "请授权该下的权限\n" + mPermissionNames

        Log.e("quanxian", "showRationale " + message)
        executor?.execute()
    }


}
