/*
 * Holds one order's fare breakdown as a mutable CommonConfig subclass: totals, mileage, time-based
 * fees, payment way, account holder and chosen coupon. Every field is a String that starts empty
 * and is set after construction. Nothing here parses the values, fixes their units or checks that
 * the parts add up to the total.
 */
package com.elvevik.data.procotol

class QueDingMoneyReq : CommonConfig() {

    /**订单id*/
    var id: String = ""

    /**订单总金额,合计费用,*/
    var totalAmount: String = ""

    /**实际里程*/
    var actualMileage: String = ""

    /**里程费用*/
    var mileageCost: String = ""

    /**起步价格*/
    var startingprice: String = ""

    /**耗时t1等待时间费用标准*/
    var beforetime: String = ""

    /**耗时t1等待间*/
    var stoptime: String = ""

    /**耗时t2行驶费用标准*/
    var drivingcost: String = ""

    /**耗时t2等待时间*/
    var waitingCost: String = ""

    /**
     * 其它费用
     */
    var otherCost: String = ""


    /**订单支付方式*/
    var payway: String = ""

    /**订单挂账对象id*/
    var accountmanager: String = ""


    /**耗时t2-挂账前小时 小时 ************手动输出********/
    var addmileageFence: String = ""

    /**耗时t2-挂账后小时**************手动输出************/
    var addfeesFence: String = ""


    /**挂账后里程——超过指定公里后的价格(分)*****************手动输出************/
    var remotefeeFence: String = ""

    /**挂账前里程***********************手动输出——超过指定公里后要加价的里程*********************/
    var mileagewithinfence: String = ""

    /**挂账前耗时*********************手动输出******************/
    var drivingtimeinfence: String = ""

    /**
     * Unlike its neighbours, this field has no doc comment; it also defaults to an empty string
     * rather than null.
     */
    var actualAmount: String = ""

    /**
     * 选择的优惠券 id
     */
    var couponid: String = ""

}
