package com.elvevik.data.procotol

import java.io.Serializable

/**
 * Implements Serializable instead of extending CommonConfig, and every field starts as an empty
 * string.
 */
class StartOrderReq : Serializable {
    var id = "" // 订单id:String
    var orderCc = "" // 订单编号:String
    var serviceId = "" // Number 顾客id
    var servicehone = "" // 顾客手机号:String
    var serviceName = "" // 顾客姓名:String
    var orderStatus = "" // 订单状态:1.待接单,
}
