package com.elvevik.data.procotol

/**
 * 业务员管理顶部接口
 */
data class YwyGuanliShouyeResp(
        val amount: String,
        val peopleNum: String
)
