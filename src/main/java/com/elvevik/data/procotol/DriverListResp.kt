/*
 * One driver entry; every field, including distance and id, is a nullable string.
 */
package com.elvevik.data.procotol

data class DriverListResp(
    val distance: String?,
    val phone: String?,
    val grade: String?,
    val name: String?,
    val id: String?,
    val daytime: String?,
    val finsh: String?
)
