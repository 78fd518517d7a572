/*
 * Wraps a single nullable tDjRecommendationResp, so readers must check it for null first.
 */
package com.elvevik.data.procotol

data class LiushuiListResp(
    val tDjRecommendation: tDjRecommendationResp?
)
