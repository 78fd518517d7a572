package com.elvevik.data.procotol

/**
 * Every field defaults to an empty string, never null; money is text.
 */
class TixianChongzhiReq {
    var txtype: String = ""//string 转入账户类型（txtype)
    var name: String = ""//string 真实姓名
    var cardnumber: String = ""//string 卡号
    var bank: String = ""//string 开户行
    var money: String = ""//string 充值金额
    var serviceid: String = ""//string 服务ID
}
