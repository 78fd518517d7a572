package com.elvevik.data.procotol

/**
 * <p>
 * 首页响应返回
 */
data class ShouYeResp(
    /**
     * 本月营收金额，精确到分
     */
    val moath: String?,
    /**
     * 当日营收金额，精确到分
     */
    val day: String?,
    /**
     * 当日接单数
     */
    val num: String?,
    /**
     * 司机积分
     */
    val score: String?,
    /**
     * 在线时长
     */
    val daytime: String?
)
