/*
 * List item of three nullable strings; generated equality ignores inherited CommonConfig state.
 */
package com.elvevik.data.procotol

data class GonggaolistItemResp(
    val title: String?,
    val content: String?,
    val createTime: String?
) : CommonConfig()
