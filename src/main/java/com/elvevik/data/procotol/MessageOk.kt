/*
 * Holds one mutable Int, shared process-wide through the companion object, starting at zero.
 */
package com.elvevik.data.procotol

class MessageOk {

    companion object{
        var message_quxiao: Int =0;
    }
}
