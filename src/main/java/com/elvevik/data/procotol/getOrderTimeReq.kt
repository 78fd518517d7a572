package com.elvevik.data.procotol

/**
 * 应答过程中查询 订单忙应答时间
 */
class getOrderTimeReq {
      /**
       * Both ids start empty; assign them before issuing the query.
       */
      var orderid : String ?  ="" //订单ID
      var driverid : String ?  ="" //司机ID
}
