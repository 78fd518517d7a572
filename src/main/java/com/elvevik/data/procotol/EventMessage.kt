/*
 * Generic holder pairing an integer code with a payload of any type T.
 */
package com.elvevik.data.procotol

class EventMessage<T>(
    val code: Int,
    val data: T
)
