/*
 * Places a phone call only after the CALL_PHONE permission is granted through PermissionHelper. On
 * grant it starts ACTION_CALL with a tel: URI. On denial it shows a toast, and on permanent denial
 * it also opens the app settings screen.
 */
package com.elvevik.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

// 拨打电话的工具类
class PhoneDialer {
    companion object {
        // 拨打电话
        fun callPhone(activity: Activity, phoneNumber: String?) {
            // 申请拨打电话的权限
            val permissions = arrayOf(Manifest.permission.CALL_PHONE)
            val permissionHelper = PermissionHelper(activity)
            permissionHelper.requestPermissions(permissions, object : PermissionHelper.PermissionCallback {
                override fun onGranted(context: Context, permissions: List<String>) {
                    // 用户已经授予了拨打电话的权限，直接拨打电话
                    val intent = Intent(Intent.ACTION_CALL)
                    // String concatenation turns a null phoneNumber into "tel:null".
                    intent.data = Uri.parse("tel:" + phoneNumber)
                    activity.startActivity(intent)
                }
                override fun onDenied(context: Context, permissions: List<String>) {
                    Toast.makeText(activity, "请打开拨打电话权限", Toast.LENGTH_SHORT).show()

                }
                // PermissionHelper calls onDenied before this method, so a permanent denial shows
                // the toast twice and then opens settings.
                override fun onPermanentlyDenied(context: Context, permissions: List<String>) {
                    // 用户永久拒绝拨打电话的权限，显示提示并打开设置界面
                    Toast.makeText(activity, "请打开拨打电话权限", Toast.LENGTH_SHORT).show()
                    PermissionHelper(activity).openAppSettings()
                }
            })
        }
    }
}
