/*
 * Request with tenantid and enclosuretype strings, both empty until set.
 */
package com.elvevik.data.procotol

class getWeilanReq {
    var tenantid: String = ""
    var enclosuretype: String = ""
}
