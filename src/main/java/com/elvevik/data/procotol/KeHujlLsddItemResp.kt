/*
 * Holds one item's order code, finish time and two cost values, all kept as nullable strings.
 */
package com.elvevik.data.procotol

data class KeHujlLsddItemResp(
    val orderCode: String?,
    val finshTime: String?,
    val mcost: String?,
    val driverCost: String?
)
