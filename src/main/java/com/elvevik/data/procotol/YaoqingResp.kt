/*
 * Holds an ommissiaccountResp plus success count, people count and moneys as strings.
 */
package com.elvevik.data.procotol

data class YaoqingResp(
        val ommissiaccount : ommissiaccountResp,
        val successnum: String,
        val peoplenum :String,
        val moneys : String //开放邀请司机总金额——累计可提现金额

) : CommonConfig()
