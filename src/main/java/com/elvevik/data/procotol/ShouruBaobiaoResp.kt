package com.elvevik.data.procotol

/**
 * <p>
 * 收入报表响应
 */
data class ShouruBaobiaoResp(
    /**
     * 总收入，包含提现和已完成
     */
    val income: String?,
    /**
     * 总提现金额
     */
    val deduction: String?,
    /**
     * 收支明细列表
     */
    val walletdetailed: List<ShouruBaobiaoListResp>?
)
