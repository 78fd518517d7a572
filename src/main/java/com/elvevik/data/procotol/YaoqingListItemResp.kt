/*
 * Holds immutable, nullable id, createTime, commission and cust-prefixed strings.
 */
package com.elvevik.data.procotol

data class YaoqingListItemResp(
    val createTime: String?,
    val commission: String?,
    val id: String?,
    val custurl: String?,
    val custName: String?,
    val custNickname: String?
)
