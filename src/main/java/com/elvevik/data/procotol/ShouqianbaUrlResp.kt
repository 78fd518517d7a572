package com.elvevik.data.procotol

/**
 * <p>
 * 响应返回
 */
data class ShouqianbaUrlResp(
    /**
     * 收钱码
     */
    val url: String?
)
