/*
 * Holds the monthAmount and monthComm figures along with name, tel, workplase and time, all as
 * nullable strings.
 */
package com.elvevik.data.procotol

data class KfjlXqResp(
    val monthAmount: String?,
    val monthComm: String?,
    val name: String?,
    val tel: String?,
    val workplase: String?,
    val time: String?
)
