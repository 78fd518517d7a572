/*
 * Request carrying one nullable userId, which callers may leave null.
 */
package com.elvevik.data.procotol

data class getDriverIdReq(
       val  userId :String ?  //司机的ID
)
