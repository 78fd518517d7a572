/*
 * Holds app-wide settings in a companion object. The server URL and the WeChat app id and secret
 * are read from manifest meta-data through AppMetaData when the companion first loads. The
 * JvmField entries are static fields visible to Java.
 */
package com.elvevik.common

import com.elvevik.util.AppMetaData

/**
 * 全局的配置类
 */
class AppConfig {
    companion object {
        @JvmField
        var serverUrl = AppMetaData.readMetaData("SERVER_URL")
        @JvmField
        var privacyUrl = "https://www.picc.com/t/wy/I3mEJz7373"
        private var adminUrl = "http://admin.example:8088/background/"
        //app端
        @JvmField
        val wxAppId = AppMetaData.readMetaData("WX_APP_ID")
        private val wxAppSecret = AppMetaData.readMetaData("WX_APP_SECRET")

        fun getPrivacyUrl() = privacyUrl

        fun getServerUrl() = serverUrl

        fun getAdminUrl() = adminUrl

        fun getWxAppSecret() = wxAppSecret

    }
}
