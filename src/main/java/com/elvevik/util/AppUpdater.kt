/*
 * Shows the in-app update dialog after making sure the app may install packages. installUpdate,
 * also reachable as checkUpdate and startUpdate, checks canRequestPackageInstalls on Android O and
 * later. If that is refused, it shows a prompt that cannot be cancelled, and confirming it opens
 * the unknown-sources settings screen. Otherwise, and on older versions, it calls
 * showUpdateDialog, which configures UpdateManager and starts it.
 */
package com.elvevik.util

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.view.View
import androidx.annotation.RequiresApi
import callback.DialogViewCallback
import com.huayanglaobindriver.R
import com.elvevik.data.procotol.getVersionResp
import com.elvevik.widgets.ConfirmDialog
import config.DialogLayoutConfig
import config.UpdateConfig
import update.UpdateManager

/**
 * 应用更新管理工具
 */
class AppUpdater {

    /**
     * 应用更新提示管理器
     * 处理安装未知应用权限请求及更新弹窗展示
     */
    companion object UpdatePrompt {

        /**
         * 请求未知来源安装权限
         */
        @RequiresApi(Build.VERSION_CODES.O)
        private fun startUnknownSourcesSettings(activity: Activity) {
            // The package URI limits the settings screen to this app.
            val packageURI = Uri.parse("package:${activity.packageName}")
            // 10086 is the request code the activity receives back in onActivityResult.
            activity.startActivityForResult(
                Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI), 10086
            )
        }

        /**
         * 安装更新
         */
        fun installUpdate(latestVersion: getVersionResp, activity: Activity) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val canInstall = activity.getPackageManager().canRequestPackageInstalls()
                if (!canInstall) {
                    // This path does not show the update dialog; showUpdateDialog runs only on a
                    // later installUpdate call made once the permission is granted.
                    DialogManager.instance.showLoadingDialog(activity, "您有新的版本需要安装,安装应用需要打开未知来源权限，请去设置中开启权限", object : ConfirmDialog.ConfirmListener {
                        override fun onConfirm() {
                            startUnknownSourcesSettings(activity)
                        }
                    })
                    // Touching outside, pressing back and the hidden cancel button are all
                    // disabled, so confirm is the only way out of the prompt.
                    DialogManager.instance.loadingDialog?.setCanceledOnTouchOutside(false)
                    DialogManager.instance.loadingDialog?.setCancelable(false)
                    DialogManager.instance.loadingDialog?.getCancelButton()?.visibility = View.GONE
                } else {
                    showUpdateDialog(latestVersion)
                }
            } else {
                showUpdateDialog(latestVersion)
            }
        }

        /** The screens reach installUpdate through these names. */
        val helper get() = this
        /**
         * Both aliases forward their arguments unchanged, so they behave exactly like
         * installUpdate.
         */
        fun checkUpdate(latestVersion: getVersionResp, activity: Activity) = installUpdate(latestVersion, activity)
        fun startUpdate(latestVersion: getVersionResp, activity: Activity) = installUpdate(latestVersion, activity)

        /**
         * 展示更新对话框
         */
        fun showUpdateDialog(latestVersion: getVersionResp) {
            val mUpdateConfig = UpdateConfig()
            mUpdateConfig.setCancelable(true)//是否可以取消
            // Forced update is on only when ifupdate equals "A"; any other value, including null,
            // leaves the update optional.
            mUpdateConfig.setForceUpdate(latestVersion.ifupdate == "A")//是否强制更新
            mUpdateConfig.setShowProgress(true)//是否显示下载进度
            mUpdateConfig.setIconRes(R.drawable.ic_login_logo)
            // The download is saved in a driver folder under the external storage root.
            mUpdateConfig.setSavePath(Environment.getExternalStorageDirectory().absolutePath + "/driver")
            mUpdateConfig.setAppName("driver")
            // 创建UpdateManager实例
            val updateManager = UpdateManager.getInstance()
            updateManager.setFileName(latestVersion.filename)
            updateManager.setTitle("有新的版本")
            updateManager.setRemark(latestVersion.remark)

            // 设置自定义配置
            updateManager.setDialogConfig(mUpdateConfig)

            // 设置自定义布局配置
            updateManager.setLayoutConfig(
                DialogLayoutConfig("CUSTOM", R.layout.layout_dialog_newversion)
            )
            // 设置带完整参数的回调
            updateManager.setDialogCallback(object : DialogViewCallback {
                override fun onViewBound(
                    dialogView: View,
                    config: UpdateConfig,
                    layoutConfig: DialogLayoutConfig
                ) {
                }
            })
            // Every setter above is applied before start is called.
            updateManager.start()
        }
    }
}
