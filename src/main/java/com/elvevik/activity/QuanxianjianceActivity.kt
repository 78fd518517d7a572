package com.elvevik.activity

import android.os.Build
import android.os.Bundle
import com.huayanglaobindriver.R
import com.elvevik.base.ui.BaseUiActivity
import com.elvevik.widgets.permisionsview.DiagnoseView
import com.elvevik.widgets.permisionsview.MarshmallowDiagnoseItem
import com.elvevik.widgets.permisionsview.PermissionDiagnoseItem
import com.elvevik.widgets.permisionsview.SensorDiagnoseItem
import kotlinx.android.synthetic.main.activity_quanxianjiance.*
import java.util.LinkedList

/**
 * Permission check screen that runs a list of diagnose items.
 */
class QuanxianjianceActivity : BaseUiActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quanxianjiance)
        titleBar?.setTitle("权限检测")

        initDiagnoseView()
    }

    private fun initDiagnoseView() {
        // Empty callback: the interface defaults are enough here.
        activity_diagnose.setDiagnoseViewCallback(object : DiagnoseView.DiagnoseViewCallback {
        })

        // Items are diagnosed in the order they are added: the 6.0 item, then permissions, then
        // sensors.
        val diagnoseItems = LinkedList<DiagnoseView.DiagnoseItem>()
        // 该检测项仅在 Android 6.0 及以上加入
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            diagnoseItems.add(MarshmallowDiagnoseItem())
        }
        diagnoseItems.add(PermissionDiagnoseItem())
        diagnoseItems.add(SensorDiagnoseItem())

        activity_diagnose.startDiagnose(diagnoseItems)

    }
}
