/*
 * Response model with one nullable string field named flag.
 */
package com.elvevik.data.procotol

data class InSpectDriverResp(
    val flag: String?,
)
