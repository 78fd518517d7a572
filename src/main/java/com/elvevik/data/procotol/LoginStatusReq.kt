/*
 * Pairs two nullable strings, servicename and serviceid, as a request value object.
 */
package com.elvevik.data.procotol

data class LoginStatusReq (
    val servicename:String?,
    val serviceid:String?
)
