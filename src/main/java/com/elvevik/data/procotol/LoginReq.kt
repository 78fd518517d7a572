package com.elvevik.data.procotol

/**
 * Every field defaults to an empty string, so unassigned values stay non-null rather than null.
 */
class LoginReq :CommonConfig(){
    var username : String= "" // 用户名
    var password :String = "" // 登录密码
    var custTel : String = "" // 客户电话
    var ecTel :String = "" // 紧急联系电话
    var remark :String = ""
    var status :String = ""
    var login : String	= ""
    var uuid :String ="" // 手机唯一标识
    var mobilelogo :String ="" // 手机型号
    var mobilesystem :String ="" // 手机系统
    var cityid : String ="" // 城市id
    var countyid : String ="" // 县区id
    var cid :String = "" // 定位cid
}
