/*
 * Response model with two nullable count strings and an optional list of DituListResp items.
 */
package com.elvevik.data.procotol

data class DituResp(
    val workingnum: String?,
    val freenum: String?,
    val list: List<DituListResp>?
)
