package provider

import android.content.Context

/**
 * 全局Context持有者
 * Holds the application context handed over at start (UpdateManager.init); null until then.
 */
class AppContextHolder private constructor() {

    private var context: Context? = null

    fun getContext(): Context? = context

    fun setContext(context: Context) {
        this.context = context.applicationContext ?: context
    }

    companion object {
        @JvmField
        val instance = AppContextHolder()
    }
}
