/*
 * Carries one authentication record as nullable strings: identity, region ids with names, contact
 * details, document image URLs, an audit flag and start and end dates for the ID card and licence.
 */
package com.elvevik.data.procotol

/**
 * Every field, dates included, is a String?, so any field may be absent and no format is checked
 * here.
 */
data class AuthenReq(
    val id: String?,
    val realname: String?,
    val idcard: String?,
    val provinceid: String?,
    val provincename: String?,
    val cityid: String?,
    val cityname: String?,
    val countyid: String?,
    val countyname: String?,
    val sex: String?,
    val contact: String?,
    val contactphone: String?,
    val homeaddress: String?,
    val cardurl: String?,
    val backurl: String?,
    val licenseurl: String?,
    val licensebackurl: String?,
    val flagaudit: String?,
    val idcardstarttime: String?,
    val idcardendtime: String?,
    val licensestarttime: String?,
    val licenseendtime: String?,
    val certificate: String?
)
