package com.elvevik.data.procotol

//        "waitingtime":0,
//        "waitingtimebase":20,
//        "cost":35
data class DengDaiGuizeResp(
    val waitingtimebase: String?,
    val cost: String?
)
