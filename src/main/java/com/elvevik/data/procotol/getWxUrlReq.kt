/*
 * Request pairing amount and orderid, both strings defaulting to empty.
 */
package com.elvevik.data.procotol

class getWxUrlReq {
    var amount: String = ""
    var orderid: String = ""
}
