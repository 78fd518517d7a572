/*
 * Wraps a nullable list of WeilanPointsItemResp coordinates and extends CommonConfig.
 */
package com.elvevik.data.procotol

data class WeilanPointsStringResp(
    val mutableList: List<WeilanPointsItemResp>?
) : CommonConfig()
