/*
 * Holds a nullable list of YaoqingListItemResp entries in cust.
 */
package com.elvevik.data.procotol

data class YaoqingListResp(
    val cust: List<YaoqingListItemResp>?
)
