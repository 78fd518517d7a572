package com.elvevik.data.procotol

/**
 * Amounts are strings; nothing here checks amount against sourcebalance.
 */
class TixianReq {
    var userid: String = ""//string 提现人ID
    var sourcebalance: String = ""//转出账户余额
    var amount: String = ""//提现金额
    var usertype: String = ""//提现人类型（usertype)
}
