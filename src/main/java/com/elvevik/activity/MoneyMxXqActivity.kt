/*
 * Shows one wallet transaction: onCreate parses the JSON passed in the moneyMxResp extra into a
 * MoneyMxResp, and bindDetailViews copies its fields into five TextViews.
 */
package com.elvevik.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.TextView
import com.elvevik.R
import com.elvevik.base.ui.BaseUiActivity
import com.elvevik.data.procotol.CommonConfig
import com.elvevik.data.procotol.MoneyMxResp
import com.elvevik.utils.OrderTextUtils

class MoneyMxXqActivity : BaseUiActivity() {
    /**
     * Set in onCreate before bindDetailViews runs; reading it earlier throws, because it is
     * lateinit.
     */
    lateinit var moneyMxResp: MoneyMxResp

    @SuppressLint("SetTextI18n")
    fun bindDetailViews() {
        findViewById<TextView>(R.id.tv_jiaoyi_money).setText(moneyMxResp.amount)
        // sourcebalance is not shown raw; OrderTextUtils.getFlowTypeName converts it to a label
        // first.
        findViewById<TextView>(R.id.tv_ChongzhiOrTixian).setText(OrderTextUtils.getFlowTypeName(moneyMxResp.sourcebalance))
        findViewById<TextView>(R.id.tv_moneymx_time).setText(moneyMxResp.ptime)
        findViewById<TextView>(R.id.tv_moneymx_danhao).setText(moneyMxResp.dealnum)
        findViewById<TextView>(R.id.tv_moneymx_yue).setText(moneyMxResp.money)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.huayanglaobindriver.R.layout.activity_money_mx_xq)
        titleBar?.setTitle("明细详情")
        moneyMxResp = CommonConfig.fromJson(intent.getStringExtra("moneyMxResp").toString(), MoneyMxResp::class.java)
        bindDetailViews()
    }
}
