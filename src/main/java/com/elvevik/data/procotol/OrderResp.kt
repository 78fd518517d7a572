/*
 * Holds one order entirely as text and extends CommonConfig. Fees, distances, counts and times are
 * all strings, so any arithmetic on them needs parsing first, and a blank value must be handled
 * before parsing. The non-null fields start as "", so a freshly built instance reads empty without
 * null checks on them.
 */
package com.elvevik.data.procotol

/**
 * 订单信息. Built by Gson from the server or the push channel and written back with toJson();
 * every value is text, "" when the reply lacks it. The order screens change the fee, distance and
 * timing fields while a trip runs; the ones they fill from nullable values, and servicestatus,
 * whose absence the order list reports, are nullable.
 */
class OrderResp : CommonConfig() {
    var id = ""
    var orderCode = ""
    var orderSource = ""
    var orderStatus = ""
    var servicestatus: String? = null
    var custId = ""
    var customerName = ""
    var customerTel = ""
    var payment = ""
    var appointmentPlace = ""
    var apX = ""
    var apY = ""
    var destination: String? = null
    var destinationX = ""
    var destinationY = ""
    var displaytime = ""
    var appointmentTime = ""
    var createTime = ""
    var estimatedcost = ""
    var remark = ""
    var cooperationpoint = ""
    var electronicFence = ""
    var typedriving = ""
    var basicmileage = ""
    var startingprice: String? = null
    var mileageCost = ""
    var actualMileage = ""
    var totalAmount = ""
    var actualAmount = ""
    var otherCost = ""
    var discountCost = ""
    var driverCost = ""
    var drivingcost = ""
    var waitingCost = ""
    var beforetime = ""
    var stoptime = ""
    var startappointment = ""
    var endappointment = ""
    var servicestarttime = ""
    var travelendtime = ""
    var mileagewithinfence = ""
    var drivingtimeinfence = ""
    var addmileageFence = ""
    var addfeesFence: String? = null
    var remotefeeFence: String? = null
    var accountmanager: String? = null
    /**
     * This list is null rather than empty when absent, so readers have to handle both null and an
     * empty list.
     */
    var tDjHalfways: List<TDjHalfways>? = null
}
