/*
 * Holds an access token and its expiry, both nullable strings, and extends CommonConfig.
 */
package com.elvevik.data.procotol

data class BaiduFaceTokenResp(
    val access_token: String?,
    val expires_in: String?
) : CommonConfig()
