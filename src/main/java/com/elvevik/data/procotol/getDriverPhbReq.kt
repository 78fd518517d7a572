package com.elvevik.data.procotol

/**
 * Every filter starts as an empty string until the caller assigns it.
 */
class getDriverPhbReq {
      var  tenantid : String ? = ""
      var  flag : String ? = ""
      var  serviceid : String ? = ""
      var  day : String ? = "" //看 0:当日排行榜 7 近七天排行榜  30近30天排行榜  空的是当日排行榜
      var  month : String ? = ""
}
