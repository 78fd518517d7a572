/*
 * Holds an id, reason and code as one immutable record, and each of them may be null.
 */
package com.elvevik.data.procotol

data class JudanLiyouListResp(
    val id: String?,
    val reason: String?,
    val code: String?
)
