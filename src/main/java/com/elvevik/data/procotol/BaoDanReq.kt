package com.elvevik.data.procotol

/**
 * All fields default to empty strings, so unset fields are never null.
 */
class BaoDanReq {
    var serviceid: String = "" // 服务类型id，
    var servicename: String = "" // 服务类型名称，
    var orderid: String = "" // 订单MD5,
    var sex: String = "" // 1女 0 男
    var automobilegrade: String = "" // 车系,
    var ismileage: String = "" // (只有增值才传，且值为1时才传)
    var asutomobilebrand: String = "" // 车品牌（只有增值才传）,
    var licenseplate: String = "" // 车牌号（只有增值才传）,
    var tenantid: String = "" // 租户id
    var remarks: String = "" // 备注
}
