/*
 * Wraps a num string and a nullable list of KeHujlLsddItemResp items, and the code never checks
 * one against the other.
 */
package com.elvevik.data.procotol

data class KeHujlLsddResp(
    val num: String?,
    val listi: List<KeHujlLsddItemResp>?
)
