/*
 * Wallet request with one mutable userid, kept as text for long ids.
 */
package com.elvevik.data.procotol

/**
 * 我的钱包请求
 */
class getMyMoneyReq {
       var userid : String ? ="" //用户id超过16位
}
