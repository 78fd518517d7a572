package com.elvevik.data.procotol

/**
 * 获取token信息
 * @param access_token accessToken
 * @param token_type 类型
 * @param refresh_token refreshToken
 * @param expires_in 过期时间
 * @param scope server
 * @param username 用户名
 * @param user_id id
 */
data class getTokenResp(
    val access_token: String,
    val token_type: String,
    val refresh_token: String,
    val expires_in: String,
    val scope: String,
    val username: String,
    val user_id: String
)
