/*
 * Driver page: a nullable list of DriverListResp entries plus a non-null integer num.
 */
package com.elvevik.data.procotol

data class DriverResp(
    val listi: List<DriverListResp>?,
    val num: Int
)
