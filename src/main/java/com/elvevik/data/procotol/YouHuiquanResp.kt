/*
 * Wraps a single YouhuiQuanListResp record in couponrules, not a list.
 */
package com.elvevik.data.procotol

data class YouHuiquanResp(
    val couponrules: YouhuiQuanListResp
)
