/*
 * Reply envelope with only a status code and optional message.
 */
package com.elvevik.data.procotol

data class BaseNoDataResp(
    val code: Int,
    val msg: String?
)
