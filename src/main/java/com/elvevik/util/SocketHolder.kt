/*
 * Holds one lazily created, shared reference to the websocket service, which must be assigned
 * before its first read.
 */
package com.elvevik.util

import com.elvevik.im.MyWebSocketClientService

class SocketHolder private constructor() {

    lateinit var service: MyWebSocketClientService

    companion object {
        val instance: SocketHolder by lazy {
            SocketHolder()
        }
    }
}
