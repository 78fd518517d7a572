/*
 * Holds a bank, a holder name and a card number, all as nullable strings.
 */
package com.elvevik.data.procotol

data class BankMsgResp(
    val bank: String?,
    val name: String?,
    val cardnumber: String?
)
