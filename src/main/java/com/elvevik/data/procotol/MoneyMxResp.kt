/*
 * Holds a record of nine nullable strings; amount, money and ptime stay unparsed text.
 */
package com.elvevik.data.procotol

data class MoneyMxResp (
    val id:String?,
    val walletd:String?,
    val sourcebalance:String?,
    val amount:String?,
    val ptime:String?,
    val tenantid:String?,
    val dealnum:String?,
    val money:String?,
    val remarks:String?
):CommonConfig()
