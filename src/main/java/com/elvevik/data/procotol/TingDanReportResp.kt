/*
 * Groups a nullable list of TingdanReportListResp entries under one nullable month time string.
 */
package com.elvevik.data.procotol

data class TingDanReportResp(
    val monthtime: String?,
    val listenwaterList: List<TingdanReportListResp>?
)
