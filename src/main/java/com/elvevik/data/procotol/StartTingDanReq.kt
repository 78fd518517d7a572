/*
 * Mutable request pairing a service id with a start time, both empty Strings by default.
 */
package com.elvevik.data.procotol

class StartTingDanReq {
    //服务类型id
    var serviceid = ""

    //开始时间
    var starttime = ""
}
