/*
 * One list item of four nullable strings: rating, customer name, time and remark.
 */
package com.elvevik.data.procotol

data class PingjiaListResp (
    val starrating: String?,
    val customername: String?,
    val creationtime: String?,
    val remark: String?
)
