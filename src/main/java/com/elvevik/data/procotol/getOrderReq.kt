package com.elvevik.data.procotol

/**
 * Both identifiers default to empty, so assign at least one of them.
 */
class getOrderReq {
      var orderCode : String ? =""   //订单编号 非必填(与ID选填至少一项)
      var id  : String ? = "" //订单ID   非必填(与订单编号选填至少一项)
      var orderStatus  : String ? = "" //订单状态
}
