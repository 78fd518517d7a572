/*
 * Mutable request whose six fields start as empty strings, so fields that are never set stay blank
 * rather than null.
 */
package com.elvevik.data.procotol

class PostMoneyDataReq {
    var orderid: String? = ""
    var residualdis: String? = ""
    var mileage: String? = ""
    var totalAmount: String? = ""
    var x: String? = ""
    var y: String? = ""
}
