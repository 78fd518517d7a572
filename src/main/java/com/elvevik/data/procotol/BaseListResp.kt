package com.elvevik.data.procotol

/**
 * Check code before reading data, since data may be null as well as empty.
 */
data class BaseListResp<T>(
    val msg: String?,
    val code: Int,
    val data: List<T>?
)
