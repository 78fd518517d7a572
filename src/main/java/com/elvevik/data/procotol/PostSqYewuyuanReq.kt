/*
 * Mutable request pairing an id with flagywy, both starting as empty strings.
 */
package com.elvevik.data.procotol

class PostSqYewuyuanReq {
    var id: String? = ""
    var flagywy: String? = ""
}
