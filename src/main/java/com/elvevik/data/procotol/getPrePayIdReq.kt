/*
 * Prepay request whose string fields all default to empty until assigned.
 */
package com.elvevik.data.procotol

class getPrePayIdReq {
    var userid: String = ""//用户ID
    var sourcebalance: String = ""//充值来源
    var amount: String = ""//金额
    var usertype: String = ""//用户类型
    var gsid: String = ""
}
