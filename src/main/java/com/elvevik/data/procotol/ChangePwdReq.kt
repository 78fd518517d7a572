package com.elvevik.data.procotol

/**
 * Not a CommonConfig subclass, so it has no toJson of its own.
 */
class ChangePwdReq {
    var phon: String = ""         //手机号
    var pwd: String = ""          //新密码
    var code: String = ""         //验证码
    var cid: String = ""          // 设备码  可不填
}
