/*
 * Binding hands back the service's LocalBinder, and its service is stored in the shared
 * SocketHolder instance. A binder of any other type stores nothing, and losing the connection
 * changes nothing here.
 */
package com.elvevik.service

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import com.elvevik.im.MyWebSocketClientService
import com.elvevik.util.SocketHolder

/**
 * Connection to the push service: once bound, the service is kept in SocketHolder so that the
 * message handlers can send their replies through the socket.
 */
class PushServiceConnection : ServiceConnection {
    override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
        (binder as? MyWebSocketClientService.LocalBinder)?.let { SocketHolder.instance.service = it.getService() }
    }

    override fun onServiceDisconnected(name: ComponentName?) {}
}
