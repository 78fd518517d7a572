package com.elvevik.data.procotol

/**
 * socket返回数据
 */
data class SocketMsgResp(
    val code: String?,
    /**
     * 消息
     */
    val msg: String?,
    /**
     * 数据，心跳的返回时间
     */
    val data: String?,
    /**
     * 失效时间，长连接失效不用
     */
    val expirationtime: String?
)
