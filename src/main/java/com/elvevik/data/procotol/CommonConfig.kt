package com.elvevik.data.procotol

import b.c.a.f_2
import b.c.a.g_2

open class CommonConfig {

    fun toJson(): String {
        val builder = g_2()
        builder.c()
        val data = builder.b().t(this)
        return data
    }

    companion object {
        /**
         * Lives on the companion, so callers pass the target class and need no instance.
         */
        fun <T> fromJson(json: String, clazz: Class<T>): T {
            return f_2().k(json, clazz)
        }
    }
}
