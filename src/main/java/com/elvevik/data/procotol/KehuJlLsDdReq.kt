/*
 * Extends CommonConfig with two mutable string fields that start as empty strings, not null.
 */
package com.elvevik.data.procotol

class KehuJlLsDdReq :CommonConfig() {
    var customerManagerid : String= ""//客户经理ID
    var serviceId :String = ""// 服务标识
}
