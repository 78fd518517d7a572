/*
 * Runs queued callbacks one at a time: enqueue starts a callback at once only when none is
 * current, and complete clears the current one and starts the next. A callback that never leads to
 * complete leaves every later callback waiting.
 */
package com.elvevik.util

import java.util.LinkedList

/**
 * 回调队列
 */
object CallbackQueue {
    val instance get() = this
    private var current: (() -> Unit)? = null
    private val queue = LinkedList<Function>()

    private fun dispatch(first: Function?) {
        if (first != null) {
            queue.offer(first)
        } else {
            current = null
        }
        if (current == null && !queue.isEmpty()) {
            val function = queue.poll().function
            current = function
            function?.invoke()
        }
    }

    fun enqueue(function: () -> Unit) = dispatch(Function(function))

    fun complete() = dispatch(null)

    /**
     * 任务
     */
    data class Function(val function: (() -> Unit)?) {
        constructor() : this(EmptyAction)

        private object EmptyAction : () -> Unit {
            private fun run() {
            }

            override fun invoke() = run()
        }
    }

}
