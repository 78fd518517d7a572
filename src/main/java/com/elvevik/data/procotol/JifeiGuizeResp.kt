/*
 * Two optional lists of JifeiGuizeListResp; generated equality ignores inherited CommonConfig
 * state.
 */
package com.elvevik.data.procotol

data class JifeiGuizeResp(
    val lista: List<JifeiGuizeListResp>?,
    val listb: List<JifeiGuizeListResp>?
) : CommonConfig()
