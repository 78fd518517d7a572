/*
 * Mutable request with an order id, amount in cents, phone, company id and payment way; unlike its
 * sibling requests, it does not extend CommonConfig.
 */
package com.elvevik.data.procotol

class ShouqianbaUrlReq {
    /**
     * 订单id
     */
    var id:String=""

    /**
     * 收款金额，精确到分
     */
    var amount:String=""

    /**
     * 收款备注名称
     */
    var subject:String="交易简介"

    /**
     * 操作员id（不传默认为运行环境id）
     */
    var operator:String=""

    /**
     * 手机号
     */
    var phone:String=""

    /**
     * 网约车企业ID(国数id)
     */
    var gsid:String=""

    /**
     * 订单支付方式 微信CC_RECORD传weixin  支付宝传alipay
     */
    var payway:String=""
}
