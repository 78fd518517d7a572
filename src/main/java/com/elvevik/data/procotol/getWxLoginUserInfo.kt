/*
 * User info response of openid, nickname, sex and headimgurl, extending CommonConfig.
 */
package com.elvevik.data.procotol

data class getWxLoginUserInfo(
    val openid: String,
    val nickname: String,
    val sex: String,
    val headimgurl: String
) : CommonConfig()
