/*
 * Token response with access, refresh and expiry fields, openid and unionid, extending
 * CommonConfig.
 */
package com.elvevik.data.procotol

data class getWxLoginToken(
    val access_token: String,
    val expires_in: String,
    val refresh_token: String,
    val openid: String,
    val scope: String,
    val unionid: String
):CommonConfig()
