/*
 * Response model with a single nullable string field, flagywy.
 */
package com.elvevik.data.procotol

data class DriverInfoResp(
    val flagywy: String?,
)
