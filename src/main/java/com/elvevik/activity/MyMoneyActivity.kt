/*
 * Shows the driver's wallet through MoneyPresenter, which reports replies back through
 * onMoneyLoaded. The presenter is created and given this view before any request, and each reply
 * fills the fields that the detail, top-up and withdraw buttons pass on as extras.
 */
package com.elvevik.activity

import android.os.Bundle
import android.view.View
import com.huayanglaobindriver.R
import com.elvevik.base.ui.BaseMvpActivity
import com.elvevik.data.procotol.MyMoneyResp
import com.elvevik.mvp.presenter.money.MoneyPresenter
import com.elvevik.mvp.presenter.money.MoneyView
import com.elvevik.util.AppPrefs2
import com.elvevik.utils.ConvertUtils
import kotlinx.android.synthetic.main.activity_mymoney.*
import org.jetbrains.anko.startActivity

class MyMoneyActivity : BaseMvpActivity<MoneyPresenter>(), MoneyView {

    /**
     * These stay empty until the first onMoneyLoaded, so a tap before then passes empty strings.
     */
    var balance: String? = ""
        private set
    var amount: String? = ""
        private set
    var userId: String? = ""
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mymoney)
        titleBar?.setTitle("我的钱包")

        titleBar?.getbt_right()?.visibility = View.VISIBLE
        titleBar?.getbt_right()?.text = "明细"

        presenter = MoneyPresenter()
        presenter.setView(this)

        loadMoney()
        bindClicks()
    }

    private fun bindClicks() {

        titleBar?.getbt_right()?.setOnClickListener {
            startActivity<MoneyMingxiActivity>("walletd" to userId)
        }

        bt_chongzhi.setOnClickListener {
            startActivity<ChongzhiActivity>()
        }

        bt_tixian.setOnClickListener {
            startActivity<TixianActivity>("myMoney" to balance,"MyAmount" to amount)
        }
    }

    override fun onResume() {
        super.onResume()
        // Because onCreate also calls loadMoney, a first start sends two identical requests; each
        // later resume sends one.
        presenter.requestMyMoney(AppPrefs2.driverId)
    }

    private fun loadMoney() {
        presenter.requestMyMoney(AppPrefs2.driverId)
    }

    override fun onMoneyLoaded(resp: MyMoneyResp) {
        // The balance is also written to AppPrefs2.
        AppPrefs2.setMoney(resp.balance)
        balance = resp.balance
        amount = resp.amount
        tv_my_money.text = resp.balance
        userId = resp.id

        // A pending amount such as "12.5" parses to 12.5, which is above zero, so the label is
        // shown with that amount.
        if (ConvertUtils.parseDoubleOrZero(resp.amount)>0){
            tv_txds.visibility=View.VISIBLE
            tv_txds.text="提现待审:"+resp.amount+"元"
        }
    }

}
