/*
 * Holds nullable id, balance and amount strings, with no CommonConfig superclass, unlike the other
 * responses.
 */
package com.elvevik.data.procotol

data class MyMoneyResp (
    val id:String?,
    val balance :String?,
    val amount :String?
) {
}
