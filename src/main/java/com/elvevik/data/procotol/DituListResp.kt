package com.elvevik.data.procotol

//type   该分公司  type类型    2370在线 202上线  200下线
data class DituListResp (
    val type: String?,
    val phone: String?,
    val grade: String?,
    val name: String?,
    val id: String?,
    val todayfinsh: String?,
    val monthfinsh: String?,
    val x: String?,
    val y:String?,
    val url:String?
):CommonConfig()
