/*
 * Compile-time integer event codes, read through the companion as EventCode.EVENT_WX_LOGIN without
 * an instance.
 */
package com.elvevik.data.procotol

class EventCode {
    companion object {
        const val EVENT_JUDAN_SUCCESE = 1000
        const val EVENT_ZHUANDAN_SUCCESE = 1001
        const val EVENT_QUXIAO_SUCCESE = 1001
        const val EVENT_WX_LOGIN = 1002
    }
}
