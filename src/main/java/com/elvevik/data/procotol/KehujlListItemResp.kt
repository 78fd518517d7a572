/*
 * Holds one list entry's amount, name, address and custMid, all kept as nullable strings.
 */
package com.elvevik.data.procotol

data class KehujlListItemResp(
    val amount: String?,
    val name: String?,
    val address: String?,
    val custMid: String?
)
