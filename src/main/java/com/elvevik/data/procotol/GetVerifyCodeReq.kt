/*
 * Request model with two nullable string fields, PhoneNumbers and lb.
 */
package com.elvevik.data.procotol

data class GetVerifyCodeReq(
    val PhoneNumbers: String?,
    val lb: String?
)
