package com.elvevik.data.procotol

/**
 * 优惠券列表
 *  :["data":{"couponrules":{"id":"1205606704797257730","minimamount":"6.00","couponType":"3","couponAmount":"5.00"}},
 * "infoerror":"","servicestatus":"success","statuscode":0]
 */
data class YouhuiQuanListResp(
        val id: String,   //编码
        val minimamount: String,   //最低金额
        val couponType: String,  //优惠类型: 1、 司乘优惠券  2、 平台优惠券   4、车企优惠券
        val couponAmount: String  //优惠金额
)
