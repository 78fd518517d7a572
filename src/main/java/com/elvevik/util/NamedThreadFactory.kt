/*
 * The Builder sets the name format and daemon flag once. The factory then numbers its threads from
 * a counter starting at 0, so "worker-%d" gives worker-0, worker-1 and so on.
 */
package com.elvevik.util

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

/**
 * 线程工厂：线程名按 nameFormat(含 %d 序号)，可设为守护线程
 */
class NamedThreadFactory private constructor(private val nameFormat: String?, private val daemon: Boolean) : ThreadFactory {
    private val count = AtomicInteger()

    override fun newThread(runnable: Runnable): Thread {
        val thread = Thread(runnable)
        // Without a format, the thread keeps its default name and the counter does not move.
        if (nameFormat != null) thread.name = String.format(nameFormat, count.getAndIncrement())
        thread.isDaemon = daemon
        return thread
    }

    class Builder {
        private var nameFormat: String? = null
        private var daemon = false

        fun nameFormat(nameFormat: String) = apply { this.nameFormat = nameFormat }

        fun daemon(daemon: Boolean) = apply { this.daemon = daemon }

        fun build() = NamedThreadFactory(nameFormat, daemon)
    }
}
