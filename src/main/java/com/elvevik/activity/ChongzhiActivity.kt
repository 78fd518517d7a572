/*
 * Recharge screen: the driver picks one of four preset amounts or types one, then the recharge
 * button validates it and hands a prepay request to PayPresenter. The four preset buttons are kept
 * in amountButtons, and their selected state and text color mark the chosen preset. Typing in the
 * amount field clears that selection. The presenter is created and bound to this view in onCreate
 * before any listener can use it.
 */
package com.elvevik.activity

import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.widget.Button
import android.widget.Toast
import com.amap.api.navi.R
import com.elvevik.base.ui.BaseMvpActivity
import com.elvevik.data.procotol.getPrePayIdReq
import com.elvevik.ui.pay.PayPresenter
import com.elvevik.ui.pay.PayView
import com.elvevik.util.AmountInputFilter
import com.elvevik.util.AppMetaData
import com.elvevik.util.AppPrefs2
import com.elvevik.util.SimpleTextWatcher
import com.elvevik.util.StringUtils
import com.elvevik.utils.ConvertUtils
import kotlinx.android.synthetic.main.activity_chongzhi.*

/**
 * 功能: 充值页面
 */

class ChongzhiActivity : BaseMvpActivity<PayPresenter>(),PayView{

    // Empty until initAmountButtons runs; its indices 0 to 3 correspond to bt_one to bt_four,
    // matching the indices passed to selectAmount.
    var amountButtons: Array<Button> = emptyArray()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.huayanglaobindriver.R.layout.activity_chongzhi)

        // 设置标题
        titleBar?.setTitle("充值")

        presenter = PayPresenter()
        presenter.setView(this);

        initAmountButtons()
        setupListeners()
    }

    private fun initAmountButtons() {
        amountButtons = arrayOf(bt_one, bt_two, bt_three, bt_four)
    }

    private fun setupListeners() {
        bt_one.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                selectAmount(0, 100)
            }
        })

        bt_two.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                selectAmount(1, 50)
            }
        })

        bt_three.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                selectAmount(2, 20)
            }
        })

        bt_four.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                selectAmount(3, 10)
            }
        })

        bt_chongzhi.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val moneyStr = et_chongzhi_money.text.toString()
                if (StringUtils.isEmpty(moneyStr)) {
                    Toast.makeText(this@ChongzhiActivity, "请输入充值金额", Toast.LENGTH_SHORT).show()
                } else if (ConvertUtils.parseDoubleOrZero(moneyStr) <= 0) {
                    Toast.makeText(this@ChongzhiActivity, "充值金额不能为0", Toast.LENGTH_SHORT).show()
                } else {
                    // The request carries the driver id, "B" as both source balance and user type,
                    // the amount as the raw typed text, and the gsid meta-data value or an empty
                    // string when it is missing.
                    val req = getPrePayIdReq()
                    req.userid = AppPrefs2.instance.driverId
                    req.sourcebalance = "B"
                    req.amount = et_chongzhi_money.text.toString()
                    req.usertype = "B"
                    req.gsid = AppMetaData.readMetaData("gsid") ?: ""
                    presenter.requestPrePayId(req)
                }
            }
        })

        et_chongzhi_money.filters = arrayOf<InputFilter>(AmountInputFilter())
        // Every text change, whether typed or set by selectAmount, resets all preset buttons to
        // unselected with the unselected color.
        et_chongzhi_money.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                for (i in amountButtons.indices) {
                    amountButtons[i].isSelected = false
                    amountButtons[i].setTextColor(
                        resources.getColor(R.color.amap_navi_color_forbidden_yellow_subtitle)
                    )
                }
            }
        })
    }

    // Puts the amount into the field and highlights the button at index: e.g. selectAmount(1, 50)
    // writes "50", then marks bt_two selected in white and the rest unselected. setText fires the
    // text watcher, which clears every button, so the selection has to be set after setText, as it
    // is here.
    fun selectAmount(index: Int, amount: Int) {
        for (i in amountButtons.indices) {
            if (i == index) {
                et_chongzhi_money.setText(amount.toString())
                amountButtons[i].isSelected = true
                amountButtons[i].setTextColor(
                    resources.getColor(com.huayanglaobindriver.R.color.white)
                )
            } else {
                amountButtons[i].isSelected = false
                amountButtons[i].setTextColor(
                    resources.getColor(R.color.amap_navi_color_forbidden_yellow_subtitle)
                )
            }
        }
    }
}
