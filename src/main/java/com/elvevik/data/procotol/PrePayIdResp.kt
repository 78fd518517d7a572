/*
 * Holds seven nullable prepay fields; as a plain class rather than a data class, it compares by
 * reference, not by field values.
 */
package com.elvevik.data.procotol

class PrePayIdResp (
    val prepayId: String?,
    val sign: String?,
    val appId: String?,
    val timeStamp: String?,
    val nonceStr: String?,
    val signType: String?,
    val mchid: String?

)
