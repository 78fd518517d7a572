package config

/**
 * 更新弹窗配置
 * A forced update wins over cancelable: its dialog cannot be dismissed.
 */
class UpdateConfig {
    @JvmField var cancelable = true
    @JvmField var forceUpdate = false
    @JvmField var showProgress = true
    @JvmField var iconRes = 0
    /** Folder the APK is saved in; empty means the app's external files folder. */
    @JvmField var savePath = ""
    /** The APK is saved as "<appName>.apk". */
    @JvmField var appName = ""
    @JvmField var debug = false

    fun setCancelable(cancelable: Boolean) { this.cancelable = cancelable }
    fun setForceUpdate(forceUpdate: Boolean) { this.forceUpdate = forceUpdate }
    fun setShowProgress(showProgress: Boolean) { this.showProgress = showProgress }
    fun setIconRes(iconRes: Int) { this.iconRes = iconRes }
    fun setSavePath(savePath: String) { this.savePath = savePath }
    fun setAppName(appName: String) { this.appName = appName }
    fun isDebug(): Boolean = debug
}
