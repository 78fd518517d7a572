package com.elvevik.data.procotol

/**
 * Inherits toJson from CommonConfig; countyid, cityname and serviceId are required.
 */
class ChuangjianDdReq : CommonConfig() {
    var customerTel: String = ""      //客户手机号
    var appointmentPlace: String = "" //上车点地址
    var destination: String = ""      //目的地地址
    var destinationX: String = ""      //目的地X坐标
    var destinationY: String = ""     //目的地Y坐标
    /**
     * apX and apY pair with appointmentPlace, just as destinationX and destinationY pair with
     * destination.
     */
    var apX: String = ""              //接站点X坐标
    var apY: String = ""              //接站点Y坐标

    var countyid : String = ""        //城市号 String 必填
    var cityname : String = ""        //城市名称 String 必填

    var serviceId: String = ""        //服务类型id 必填 1.代驾 2.陪驾
    var tenantid: String = ""         //租户id
    var code: String = ""             //优惠券
    var cooperationpoint: String = "" //合作点编号
    var typedriving: String = ""      //代驾方式
}
