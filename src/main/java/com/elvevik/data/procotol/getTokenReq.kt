package com.elvevik.data.procotol

/**
 * 获取token请求数据
 */
data class getTokenReq(
    val username: String,//用户名
    val password: String,//密码
    val uuid: String = "YOUR_UUID",
    val client_id: String = "web",
    val client_secret: String = "YOUR_CLIENT_SECRET",
    val grant_type: String = "password",
    val scope: String = "server"
)
