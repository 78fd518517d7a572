package com.elvevik.data.procotol

/**
 * Both fields start empty; assign the order and the recipient phone.
 */
class getOrderMsgSucceseReq {
      //信息请求
      var orderid : String ? =""  //订单编号
      var phone : String ? =""  // string  接受短信的手机号(乘客手机号 或者 司机手机号)
}
