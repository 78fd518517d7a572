/*
 * Response with one nullable id; callers must handle it being null.
 */
package com.elvevik.data.procotol

data class getDriverIdResp(
          val id : String ?   //司机id
)
