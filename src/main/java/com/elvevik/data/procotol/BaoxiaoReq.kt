package com.elvevik.data.procotol

class BaoxiaoReq {
    var orderCode: String = ""     //订单MD5      true string
    var applicantId: String = ""   //报销人id   true string
    var applicantName: String = "" //报销人姓名        string
    /**
     * Held as a string although marked as a number, so it must contain a numeric value.
     */
    var applicationAmount: String ="" //报销金额   true number

    var remark: String = ""  // 备注
    var tenantid: String =""  //租户id
}
