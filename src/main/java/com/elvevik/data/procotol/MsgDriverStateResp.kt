/*
 * Carries nullable state and workingstate strings on top of CommonConfig.
 */
package com.elvevik.data.procotol

data class MsgDriverStateResp (
   val state :String? ,
   val workingstate :String?
) :CommonConfig() {
}
