/*
 * Wraps an optional list of GonggaolistItemResp entries under the property lista.
 */
package com.elvevik.data.procotol

data class GonggaoResp(
    val lista: List<GonggaolistItemResp>?
)
