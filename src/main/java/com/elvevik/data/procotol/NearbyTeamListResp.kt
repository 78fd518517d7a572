/*
 * Holds one nearby team entry as six nullable strings and extends CommonConfig.
 */
package com.elvevik.data.procotol

data class NearbyTeamListResp (
    val name: String?,
    val otherServiceX: String?,
    val otherServiceY: String?,

    val url: String?,
    val age: String?,
    val tel: String?

): CommonConfig()
