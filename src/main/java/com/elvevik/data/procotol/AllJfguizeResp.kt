/*
 * Groups three JifeiGuizeResp models, and any of them may be null.
 */
package com.elvevik.data.procotol

data class AllJfguizeResp(
    val normalModel: JifeiGuizeResp?,
    val vipModel: JifeiGuizeResp?,
    val timeModel: JifeiGuizeResp?
) : CommonConfig()
