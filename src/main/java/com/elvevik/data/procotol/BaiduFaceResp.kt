/*
 * Holds a face response: an error code plus an optional result holding a score.
 */
package com.elvevik.data.procotol

data class BaiduFaceResp(
    val error_code: String?,
    val result: BaiduFaceResultResp?
)
