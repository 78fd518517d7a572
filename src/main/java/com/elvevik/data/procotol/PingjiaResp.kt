/*
 * Rating record with customer URL and name, which Java serialization can write because it
 * implements Serializable.
 */
package com.elvevik.data.procotol

import java.io.Serializable

data class PingjiaResp (
    val starrating: String?,
    val custurl: String?,
    val creatime: String?,
    val remark: String?,
    val custname: String?

): Serializable
