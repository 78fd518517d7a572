/*
 * Thin wrappers over the default EventBus. register and unregister check isRegistered first, so a
 * repeated call for the same object is skipped.
 */
package com.elvevik.util

import com.elvevik.data.procotol.EventMessage
import org.greenrobot.eventbus.EventBus

class EventBusUtils {
    companion object {
        fun post(msg: EventMessage<*>) {
            EventBus.getDefault().post(msg)
        }

        fun register(o: Any) {
            val eventBus = EventBus.getDefault()
            if (!eventBus.isRegistered(o)) {
                eventBus.register(o)
            }
        }

        fun unregister(o: Any) {
            val eventBus = EventBus.getDefault()
            if (eventBus.isRegistered(o)) {
                eventBus.unregister(o)
            }
        }
    }
}
