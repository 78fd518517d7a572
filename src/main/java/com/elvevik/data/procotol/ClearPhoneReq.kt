/*
 * Request carrying an account id and device number, both strings.
 */
package com.elvevik.data.procotol

class ClearPhoneReq {
    var id: String = ""   //账号ID
    var mobilelogo: String = ""  // 设备号
}
