/*
 * Holds an immutable, non-null longitude and latitude pair as Double values.
 */
package com.elvevik.data.procotol

data class WeilanPointsItemResp(
    val lon: Double,
    val lat: Double
)
