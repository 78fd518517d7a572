/*
 * Response giving apx and apy as strings alongside a resident string.
 */
package com.elvevik.data.procotol

data class getAddressResp(
      val apx :String,
      val apy :String,
      val resident : String
)
