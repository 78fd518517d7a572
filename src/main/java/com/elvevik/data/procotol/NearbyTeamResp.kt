/*
 * Wraps a num string with a nullable list of nearby team entries.
 */
package com.elvevik.data.procotol

data class NearbyTeamResp(
    val num: String?,
    val listi: List<NearbyTeamListResp>?
)
