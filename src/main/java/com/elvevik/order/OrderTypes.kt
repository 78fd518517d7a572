/*
 * Holds the string codes for normal, timed and VIP order types; each *Type value equals its
 * matching *Code value.
 */
package com.elvevik.order

class OrderTypes {
    companion object {
        val normalCode = "A"
        val timedCode = "B"
        val vipCode = "C"

        val normalType="A"
        val timedType="B"


    }
}
