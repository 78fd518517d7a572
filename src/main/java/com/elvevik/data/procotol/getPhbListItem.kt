package com.elvevik.data.procotol

/**
 * Every field may be null; ranks and amounts are strings, so parse before comparing.
 */
data class getPhbListItem(
     val  num :String ?  , //排名
     val  realName : String ? , //司机名字
     val  companyName: String ?, //司机哦公司名字
     val  totalAmount: String ?, //总金额
     val  ranking : String ?  //排名
)
