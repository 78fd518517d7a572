/*
 * Paged request by driverid and date; pageNo and pageSize are also strings.
 */
package com.elvevik.data.procotol

class getTingdanReportReq {
    var driverid: String = ""
    var date: String = ""
    var pageNo = ""
    var pageSize: String = ""
}
