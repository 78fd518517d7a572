/*
 * Response record holding one nullable balance, kept as text.
 */
package com.elvevik.data.procotol

data class ommissiaccountResp (
    /**余额*/
    val balance: String?,
)
