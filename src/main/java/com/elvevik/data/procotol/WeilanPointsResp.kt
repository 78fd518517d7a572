/*
 * Holds immutable, nullable id, aroundlocations and enclosuretype strings.
 */
package com.elvevik.data.procotol

data class WeilanPointsResp(
    val id: String?,
    val aroundlocations: String?,
    val enclosuretype: String?
)
