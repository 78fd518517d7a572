package com.elvevik.data.procotol

/**
 * Amounts are kept as strings, starting empty; only the two wait times are numbers, starting at 0.
 */
class AllMoneyData : CommonConfig() {

    /**
     * 费用
     */

    var allMoney: String? = "";//总费用字符串

    /**
     * 里程
     */

    var licheng: String? = "";// 公里数
    var lichengMoney: String? = "";// 里程费用

    /**
     * 起步
     */

    var qibuMoney: String? = "";// 起步费用

    /**
     * 基础等待
     */

    var beginWiatMoney: String? = "";// 等待费用
    /**
     * Whole seconds, not milliseconds.
     */
    var beginWaitTime: Long = 0;  // 停车等待秒数

    /**
     * 中途等待
     */

    var ZhongTuWaitMoney: String? = "";// 中途等待费用
    var ZhongTuWaitTime: Long = 0;  // 中途等待时间

    /**
     * 其他费用
     */

    var otherCost: String? = "";// 其他费用

    var accountmanager: String? = "";
    var addmileageFence: String? = "";// 附加里程（电子围栏）
    var addfeesFence: String? = "";// 附加费用（电子围栏）

    /**
     * 远程费
     */

    var remotefeeFence: String? = "";// 远程费（电子围栏）

}
