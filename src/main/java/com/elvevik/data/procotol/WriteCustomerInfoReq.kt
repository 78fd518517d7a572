/*
 * Holds mutable id, customer name and customer phone fields, each defaulting to an empty string.
 */
package com.elvevik.data.procotol

class WriteCustomerInfoReq {
    var id: String = ""
    var customerName: String = ""//string 客户姓名
    var customerTel: String = ""//客户电话
}
