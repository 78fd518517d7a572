/*
 * Request holding a single mutable, nullable tenantid string field.
 */
package com.elvevik.data.procotol

class getDengDaiGuiZeReq {
      var tenantid : String ? = ""
}
