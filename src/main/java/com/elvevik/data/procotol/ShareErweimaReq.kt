/*
 * Mutable CommonConfig subclass carrying company, driver and terminal identifiers as Strings, each
 * empty until set; flag values are not validated.
 */
package com.elvevik.data.procotol

class ShareErweimaReq:CommonConfig() {
    /**
     * 网约车标识(国数标识)
     */
    var gsflag:String = ""
    /**
     * 网约车企业编号
     */
    var tenantid:String = ""

    /**
     * 司机ID
     */
    var recommendid:String=""

    /**
     * 司机姓名(非必须)
     */
    var recommendname:String=""

    /**
     * 终端标签（1-安卓，2-ios）
     */
    var flag:String=""

}
