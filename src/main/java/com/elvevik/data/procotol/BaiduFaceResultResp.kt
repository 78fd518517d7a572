/*
 * Wraps the score of a face result as a nullable, unparsed string.
 */
package com.elvevik.data.procotol

data class BaiduFaceResultResp(
    val score: String?
)
