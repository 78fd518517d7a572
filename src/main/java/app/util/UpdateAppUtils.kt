/*
 * Holds global helpers for the update module: they reach the application Context through
 * AppContextHolder, gate logging on the debug flag in UpdateManager's config, and close the app's
 * tasks.
 */
package app.util

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.util.Log
import android.view.View
import provider.AppContextHolder
import update.UpdateManager
import kotlin.system.exitProcess

fun exitApp() {
    //强制关闭
    val am =
        getGlobalContext()!!
            .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

    // Below Lollipop the process is killed outright, because ActivityManager.appTasks needs API
    // 21; from Lollipop on, each of the app's tasks is finished and removed instead.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        exitProcess(0)
    } else {
        val appTasks = am.appTasks
        for (appTask in appTasks) {
            appTask.finishAndRemoveTask()
        }
    }
}


fun  getGlobalContext(): Context? {
    return AppContextHolder.instance.getContext()
}
/**
 * Returns the debug flag so callers can branch on it; nothing is logged when it is false or null,
 * and a null message is replaced before logging.
 */
fun logIfDebug(msg:String?):Boolean?{
    val isDebug = UpdateManager.instance.getInfo().getConfig().isDebug()
    if(isDebug == true)Log.e("[UpdateAppUtils]",msg?:"")
    return isDebug
}

/**
 * 根据资源id获取String资源
 *
 * @param id String资源id
 * @return String内容
 */
fun getStringById(id: Int): String {
    // Falls back to an empty result instead of throwing when no Context is held.
    return getGlobalContext()?.getString(id)?:""
}
/**
 * Hidden views use GONE, so they also give up their layout space.
 */
fun setVisible(view: View, visible: Boolean) {
    view.setVisibility(
        if (visible) View.VISIBLE else View.GONE
    )
}
