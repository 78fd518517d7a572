/*
 * Mutable request carrying an orderid that starts as an empty string, and extends CommonConfig.
 */
package com.elvevik.data.procotol

class PostOrderIdReq: CommonConfig() {
    var orderid: String? = ""
}
