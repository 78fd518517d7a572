/*
 * Request body for saving a trip's final charges, mileage and destination; CommonConfig's toJson
 * serializes it, and any field left unset goes out as an empty string.
 */
package com.elvevik.data.procotol

class BaocunMoneyReq : CommonConfig() {

    // 行程订单表主订单ID
    var id: String = ""
    // 实际总金额
    var totalAmount: String = ""

    // 驾驶总公里
    var actualMileage: String = ""
    //驾驶公里费用
    var mileageCost: String = ""
    //起步价
    var startingprice: String = ""
    //起步时间
    var beforetime: String = ""
    //起步时长计费
    var stoptime: String = ""
    //等候 分费用
    var drivingcost: String = ""
    //等待时长分钟
    var waitingCost: String = ""

    //客服备注，会跟着完成订单的请求更新
    var accountmanager: String = ""


    /**
     * Fence-related extras, kept as strings like the other amounts.
     */
    var addmileageFence: String = ""
    var addfeesFence: String = ""
    var remotefeeFence: String = ""

    //服务的目的地
    var destinationX: String = ""
    /**
     * Pairs with destinationX; both coordinates are sent as text.
     */
    var destinationY: String = ""
    var destination: String = ""

    //骑车公里数   驾驶时长
    var mileagewithinfence: String = ""
    var drivingtimeinfence: String = ""

}
