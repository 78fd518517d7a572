/*
 * Holds read-only, nullable start time, end time and time strings.
 */
package com.elvevik.data.procotol

data class TingdanReportListResp(
    val endtime: String?,
    val starttime: String?,
    val time: String?
)
