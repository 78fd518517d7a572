/*
 * Pairs an integer code with a nullable list of order responses.
 */
package com.elvevik.data.procotol

data class OrderListResp(
val code: Int,
val data: List<OrderResp>?
)
