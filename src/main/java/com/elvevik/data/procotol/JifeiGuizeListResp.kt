package com.elvevik.data.procotol

/**
 * Fields start as empty strings but stay nullable, so deserialised values may still be null;
 * amounts are text and need parsing.
 */
class JifeiGuizeListResp : CommonConfig() {
    var mileage: String? = ""//     公里数
    var mileagecost: String? = ""//    公里费
    var addfees: String? = ""//    超过指定时间收费
    var  startingtime: String? = ""//     计费开始时间
    var terminatiotime: String? = ""//    计费结束时间
    var addmileage: String? = ""// addmileage    超过指定公里收费
    var addmileageFence: String? = ""//     addmileageFence公里数  fenceold 围栏外公里费
    var addfeesFence: String? = ""//   addfeesFence 超过指定时间收费 fenceold 围栏外时长单价
    var remotefeeFence: String? = ""// remotefeeFence fenceold 远期费
    var perhourFee: String? = ""//  S/h计起步价 perhourFee ----时长
    var returnKm: String? = ""//空驶回程公里数
    var returnFee: String? = ""//空驶回程费
    var remotefeeFlag: String? = ""//远期费公里数
    var remotefeePre: String? = ""//远期费
}
