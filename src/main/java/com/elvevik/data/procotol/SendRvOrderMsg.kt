package com.elvevik.data.procotol

/**
 * 发送接单消息
 */
data class SendRvOrderMsg(
    val msgcode: String?,
    val orderid: String?,
    val phone: String?
) : CommonConfig()
