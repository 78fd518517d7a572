/*
 * Wraps an AndPermission runtime request and forwards the grant or denial to a PermissionCallback.
 * On denial, onDenied is always called first, and onPermanentlyDenied follows when the library
 * reports the permissions as always denied, so one denial can produce two calls. The second
 * request method adds a rationale, and openAppSettings opens this app's details screen so the user
 * can grant permissions by hand.
 */
package com.elvevik.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.Rationale

class PermissionHelper(val context: Context) {

    fun requestPermissions(permissions: Array<String>, callback: PermissionCallback) {
        AndPermission.with(context)
            .runtime()
            .permission(permissions)
            .onGranted(object : Action<List<String>> {
                override fun onAction(permissions: List<String>) {
                    callback.onGranted(context, permissions)
                }
            })
            .onDenied(object : Action<List<String>> {
                override fun onAction(permissions: List<String>) {
                    callback.onDenied(context, permissions)
                    // Checked after onDenied, so a permanently denied permission reaches both
                    // callbacks, in that order.
                    if (AndPermission.hasAlwaysDeniedPermission(context, permissions)) {
                        callback.onPermanentlyDenied(context, permissions)
                    }
                }
            })
            .start()
    }

    /**
     * Methods receive the helper's context plus the permissions list that the library passed to
     * the granted or denied action.
     */
    interface PermissionCallback {
        fun onGranted(context: Context, permissions: List<String>)
        fun onDenied(context: Context, permissions: List<String>)
        fun onPermanentlyDenied(context: Context, permissions: List<String>)
    }
    // 自定义权限被拒绝的提示对话框
    fun requestPermissionsWithCallbacks(
        rationale: Rationale<List<String>>,
        permissions: Array<String>,
        callback: PermissionCallback
    ) {
        AndPermission.with(context)
            .runtime()
            .permission(permissions)
            .rationale(rationale)
            .onGranted(object : Action<List<String>> {
                override fun onAction(permissions: List<String>) {
                    callback.onGranted(context, permissions)
                }
            })
            .onDenied(object : Action<List<String>> {
                override fun onAction(permissions: List<String>) {
                    callback.onDenied(context, permissions)
                    if (AndPermission.hasAlwaysDeniedPermission(context, permissions)) {
                        callback.onPermanentlyDenied(context, permissions)
                    }
                }
            })
            .start()
    }
    // 打开应用的设置界面
    fun openAppSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // Builds a package: URI from this app's package name so the settings screen opens on this
        // app.
        val uri = Uri.parse("${PACKAGE_URI_PREFIX}${context.packageName}")
        intent.setData(uri)
        context.startActivity(intent)
    }
    /**
     * Initialized during construction, so it is already set whenever openAppSettings runs.
     */
    private val PACKAGE_URI_PREFIX = "package:"
}
