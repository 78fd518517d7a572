/*
 * Carries a login response as a data class; every field except the Int code is nullable, so
 * missing values remain null.
 */
package com.elvevik.data.procotol

/**
 * Only ifbind, wxname and wxurl are var, so they can change after construction.
 */
data class LoginResp(
    val msg: String?,
    val code: Int,
    val tenantid: String?,
    val userid: String?,
    val token: String?,
    val flag: String?,
    val username: String?,
    val phone: String?,
    val parm3: String?,
    val parms: String?,
    val certificate: String?,
    val balance: String?,
    val jobnumber: String?,
    val servgrade: String?,
    val safetytimes: String?,
    val url: String?,
    val state: String?,
    val workingstate: String?,
    val orderid: String?,
    val DRcode: String?,
    val kfphone: String?,
    var ifbind: String?,
    var wxname: String?,
    var wxurl: String?,
    val cityname: String?,
    val servicetype:String?


) : CommonConfig() {

}
