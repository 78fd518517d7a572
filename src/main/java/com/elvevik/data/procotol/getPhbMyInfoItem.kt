package com.elvevik.data.procotol

/**
 * 我的排行
 *         "num":"参与排行榜总人数",
"realName":"您真实姓名"
"companyName":"您公司名称"
"totalAmount":"您的排名金额"
"ranking":"您的排名"

 */
data class getPhbMyInfoItem(
       val  num :String ?,
       val  realName : String ?,
       val  companyName : String ?,
       val  totalAmount : String  ?,
       val ranking :String ?,
)
