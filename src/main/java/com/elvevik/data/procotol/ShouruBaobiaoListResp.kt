package com.elvevik.data.procotol

/**
 * <p>
 * 收入报表响应
 */
data class ShouruBaobiaoListResp(
    /**
     * 来源备注(1提现,2订单)
     */
    val sourcebalance: String?,
    /**
     * Number
     * 发生时间
     */
    val ptime: String?,
    /**
     * 金额
     */
    val amount: String?,
    /**
     * 描述信息说明
     */
    val remarks: String?
)
