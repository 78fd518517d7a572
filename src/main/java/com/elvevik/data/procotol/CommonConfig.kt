/*
 * Gives subclasses Gson conversion to and from JSON.
 */
package com.elvevik.data.procotol

import com.google.gson.Gson
import com.google.gson.GsonBuilder

open class CommonConfig {

    fun toJson(): String {
        val builder = GsonBuilder()
        // Leaves <, > and & unescaped in the output JSON.
        builder.disableHtmlEscaping()
        return builder.create().toJson(this)
    }

    companion object {
        fun <T> fromJson(json: String, clazz: Class<T>): T {
            return Gson().fromJson(json, clazz)
        }
    }
}
