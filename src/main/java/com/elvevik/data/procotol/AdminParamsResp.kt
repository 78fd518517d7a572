/*
 * Carries admin parameter settings from a response on top of the CommonConfig base, and every
 * field is nullable, so a missing value is null.
 */
package com.elvevik.data.procotol

data class AdminParamsResp(
    val paraname10: String?,
    val paraname51: String?,
    val paraname31: String?,
    val paraname49: String?,
    val paraname50: String?,
    val tel: String?,
    val flagd: String?,
    val elecFence: String?,
    val flagsjsx: String?,
    val couponflag: String?,
    val paraname46: String?,
    val paraname43: String?,
    val paraname60: String?,
    val paraname61: String?,
) : CommonConfig()
