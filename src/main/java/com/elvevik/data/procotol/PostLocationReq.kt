/*
 * Immutable request of ten nullable strings: service name, phone, X and Y values, tenant, city,
 * province, user, remark and status.
 */
package com.elvevik.data.procotol

data class PostLocationReq(
    val serviceName: String?,
    val serviceTel: String?,
    val serviceX: String?,
    val serviceY: String?,
    val tenantid: String?,
    val cityid: String?,
    val provinceid: String?,
    val userid: String?,
    val remark: String?,
    val servicestatus: String?
)
