/*
 * Mutable request with id, apx, apy and resident, each starting as an empty string.
 */
package com.elvevik.data.procotol

class PostMyAddressReq {
    var id: String? = ""
    var apx: String? = ""
    var apy: String? = ""
    var resident: String? = ""
}
