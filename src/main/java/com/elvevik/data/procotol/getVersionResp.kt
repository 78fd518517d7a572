/*
 * Version response carrying version, filename, remark and ifupdate, all as strings.
 */
package com.elvevik.data.procotol

data class getVersionResp(
    val version: String,
    val filename: String,
    val remark: String,
    val ifupdate: String
)
