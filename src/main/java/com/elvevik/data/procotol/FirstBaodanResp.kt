/*
 * Not a data class, so instances compare by identity; only num is non-nullable.
 */
package com.elvevik.data.procotol

class FirstBaodanResp(
    val num: Int,
    val sex: String?,
    val automobilegrade: String?,
    val ismileage: String?,
    val asutomobilebrand: String?,
    val licenseplate: String?,
    val tenantid: String?,
    val remarks: String?
)
