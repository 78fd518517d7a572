/*
 * The application entry point. It stores itself as a static context before any other setup, so the
 * initialisers and the companion accessors can use it. It registers activity lifecycle callbacks,
 * initialises the update manager and the voice player, and sets the refresh-header texts. It then
 * builds the track client, starts location, requests OCR and face tokens, and sets up crash
 * reporting. Reading context or the track client before onCreate throws, because both are
 * lateinit.
 */
package com.elvevik.common

import android.content.Context
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication
import com.amap.api.location.AMapLocation
import com.amap.api.track.AMapTrackClient
import com.huayanglaobindriver.R
import com.tencent.bugly.crashreport.CrashReport
import com.elvevik.service.ServiceStatus
import com.elvevik.util.CityLocator
import com.elvevik.util.GuizeRepository
import com.elvevik.util.VoicePlayer

class BaseApplication : MultiDexApplication() {

    companion object {
        private lateinit var aMapTrackClient: AMapTrackClient
        lateinit var context: Context
            private set
        /**
         * Two accessor forms exist: the properties with JvmName-renamed getters, and the explicit
         * get functions. Both return the same lateinit values.
         */
        @get:JvmName("trackClient") val trackClient get() = aMapTrackClient
        @get:JvmName("appContext") val appContext get() = context

        fun getTrackClient(): AMapTrackClient {
            return aMapTrackClient
        }

        fun getAppContext(): Context {
            return context
        }
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Installs the secondary dex files before onCreate runs, so classes stored there can be
        // loaded during initialisation.
        MultiDex.install(this)
    }



    override fun onCreate() {
        super.onCreate()

        // This must come first, because initCoreSdks and initLocation read context.
        context = this

        initCoreSdks()

        // 初始化猎鹰服务的客户端
        initTrackClient()
        // 初始化定位
        initLocation()
        initOcrToken()
        initFaceToken()
        //腾讯Bugly
        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", false);
    }

    private fun initFaceToken() {
        GuizeRepository.instance.requestFaceToken()
    }

    private fun initOcrToken() {
        GuizeRepository.instance.requestOcrToken()
    }

    private fun initLocation() {
        CityLocator.instance.startLocation(context, LocationCallback())
    }

    /**
     * A non-null location fix selects its city in CityLocator. A null fix is ignored.
     */
    class LocationCallback : CityLocator.LocationListener {
        override fun onLocation(location: AMapLocation?) {
            if (location != null) {
                CityLocator.instance.selectCity(location.city)
            }
        }
    }

    private fun initCoreSdks() {
        // ServiceStatus receives the lifecycle events of every activity in the app from this point
        // on.
        registerActivityLifecycleCallbacks(ServiceStatus())
        update.UpdateManager.getInstance()
        update.UpdateManager.init(context)
        VoicePlayer.getInstance()?.initialize()
        // 初始化下拉刷新的头布局文字
        initRefreshHeaderText()
    }

    private fun initTrackClient() {
        // 注意，这里使用的是Application Context
        aMapTrackClient = AMapTrackClient(applicationContext)
        // The client is configured once here, before anything reads it through trackClient.
        aMapTrackClient.apply {
            setInterval(2, 20)
            setCacheSize(20)
            setLocationMode(1)
        }
    }

    private fun initRefreshHeaderText() {
        // 初始化header下拉刷新文字
        com.scwang.smart.refresh.header.ClassicsHeader.REFRESH_HEADER_PULLING = getString(R.string.header_pulling)
        com.scwang.smart.refresh.header.ClassicsHeader.REFRESH_HEADER_REFRESHING = getString(R.string.header_refreshing)
        com.scwang.smart.refresh.header.ClassicsHeader.REFRESH_HEADER_LOADING = getString(R.string.header_loading)
        com.scwang.smart.refresh.header.ClassicsHeader.REFRESH_HEADER_RELEASE = getString(R.string.header_release)
        com.scwang.smart.refresh.header.ClassicsHeader.REFRESH_HEADER_FINISH = getString(R.string.header_finish)
        com.scwang.smart.refresh.header.ClassicsHeader.REFRESH_HEADER_FAILED = getString(R.string.header_failed)
        com.scwang.smart.refresh.header.ClassicsHeader.REFRESH_HEADER_UPDATE = getString(R.string.header_update)
    }
}
