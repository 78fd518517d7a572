/*
 * Banner reply; bannerList is nullable, so check it before iterating.
 */
package com.elvevik.data.procotol

data class BannerResp(
    val bannerList: List<Int>?
)
