/*
 * Response holding two lists: the caller's own entries and driverrank entries.
 */
package com.elvevik.data.procotol

data class getPhbResp(val myInfo: List<getPhbMyInfoItem>, val driverrank: List<getPhbListItem>)
