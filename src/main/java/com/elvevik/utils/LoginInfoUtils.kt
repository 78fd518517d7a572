/*
 * Reads the saved login; the call throws if none has been stored yet.
 */
package com.elvevik.utils

import com.elvevik.data.procotol.LoginResp
import com.elvevik.util.AppPrefs2

/**
 * 登录后保存的司机信息
 */
object LoginInfoUtils {
    fun getLogin(): LoginResp = AppPrefs2.getLogin()!!
}
