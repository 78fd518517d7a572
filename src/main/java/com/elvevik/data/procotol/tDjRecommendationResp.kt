/*
 * Response record with two nullable text fields: a commission share and a time.
 */
package com.elvevik.data.procotol

data class tDjRecommendationResp (
    /**占比数*/
    val commission: String?,
    /**被推荐人充值成功时间*/
    val creationtime: String?,
)
