package com.elvevik.data.procotol

/**
 * Check code before reading data: callers read it as non-null, yet Gson leaves it null when the
 * reply has none.
 */
data class BaseListResp<T>(
    val msg: String?,
    val code: Int,
    val data: List<T>
)
