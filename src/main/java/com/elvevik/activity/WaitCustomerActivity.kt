/*
 * Shows an accepted order while the driver waits for the customer, and moves it through two slide
 * steps. A first slide asks the presenter to confirm boarding. Once showCustomerBoarded runs, or
 * the order arrives in state "H" or with source "K", the next slide asks it to start the order.
 * The order is parsed from the "order" intent extra into orderResp, which every listener and
 * presenter callback then reads and changes. The count-up view reports elapsed time through onTick
 * into beforetime, and onReset adds cost to waitingCost once the free minutes have passed.
 */
package com.elvevik.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Toast

import com.huayanglaobindriver.R
import com.elvevik.base.ui.BaseMvpActivity
import com.elvevik.data.procotol.CommonConfig
import com.elvevik.data.procotol.OrderResp
import com.elvevik.data.procotol.XgmddData
import com.elvevik.order.action.OrderActionPresenter
import com.elvevik.order.action.WaitView
import com.elvevik.util.AmountCalculator
import com.elvevik.util.AppPrefs2
import com.elvevik.util.DialogManager
import com.elvevik.util.PhoneDialer
import com.elvevik.util.StringUtils
import com.elvevik.utils.ConvertUtils
import com.elvevik.utils.OrderTextUtils
import com.elvevik.widgets.ConfirmDialog
import com.elvevik.widgets.RightSlideViewDraagHelper
import com.elvevik.widgets.TimeRunTextView
import kotlinx.android.synthetic.main.activity_waitcustomer.*
import org.jetbrains.anko.startActivity

class WaitCustomerActivity : BaseMvpActivity<OrderActionPresenter>(), WaitView {

    private lateinit var orderResp: OrderResp
    /**
     * Toggles between 1 (extra details hidden) and 2 (shown); any other value would make the
     * toggle listener do nothing.
     */
    private var expandState = 1
    /**
     * While 1, a slide calls confirmBoarded; once 2 (state "H", source "K", or after
     * showCustomerBoarded), a slide calls startOrder instead.
     */
    private var waitStatus = 1
    /**
     * Filled from the "state" extra; only the value "H" changes what showOrder sets up.
     */
    private var orderState = ""

    override fun isRegisterEvents() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_waitcustomer)
        titleBar?.setTitle("等待客户")
        titleBar?.bt_back?.visibility = View.GONE
        titleBar?.bt_right?.visibility = View.VISIBLE
        titleBar?.bt_right?.text = "取消订单"
        // The presenter and its view are set before showOrder and the listeners, so any listener
        // that calls the presenter finds it ready.
        presenter = OrderActionPresenter()
        presenter.setView(this)
        // showOrder must run before setupClickListeners, because the lateinit orderResp it fills
        // is read by every listener and callback.
        showOrder()
        initPlaceholder()
        setupClickListeners()
    }

    private fun initPlaceholder() {}

    @SuppressLint("SetTextI18n")
    private fun showOrder() {
        // A missing extra (JieDanActivity sends none) becomes an empty string, so it never matches "H"
        // below.
        orderState = intent.getStringExtra("state").orEmpty()
        orderResp = CommonConfig.fromJson(intent.getStringExtra("order").toString(), OrderResp::class.java)
        tv_date.text = orderResp.displaytime
        tv_qidian.text = orderResp.appointmentPlace
        tv_zhongdian.text = orderResp.destination
        tv_chengke_name.text = orderResp.customerName
        tv_chengke_phone.text = StringUtils.maskPhone(orderResp.customerTel)
        tv_kflx.text = OrderTextUtils.getPayTypeName(orderResp.payment)
        tv_ygfy.text = orderResp.estimatedcost
        tv_ddly.text = OrderTextUtils.getOrderSourceName(orderResp.orderSource)
        tv_ddbh.text = orderResp.orderCode
        tv_ddbz.text = orderResp.remark

        /* 判断等待时间*/
        if (orderState == "H") {
            waitStatus = 2
            tv_orderAmount.text = "确认客户已上车"
            tv_wiattime_textview.text = "开始计时(免费等候${AppPrefs2.waitingTimeBase}分钟)"
            // The count-up resumes from the time already elapsed since startappointment rather
            // than from zero.
            tv_WaitTime.startCountUp(OrderTextUtils.getElapsedSeconds(orderResp.startappointment, System.currentTimeMillis()))
            tv_waitMoney.text = OrderTextUtils.calculateFee(orderResp.startappointment, System.currentTimeMillis()).toString() + " 元"
            // waitingCost is seeded with the fee already owed, so later onReset additions build on
            // it instead of starting from nothing.
            orderResp.waitingCost = OrderTextUtils.calculateFee(orderResp.startappointment, System.currentTimeMillis()).toString()
        }
        /* 合作点订单显示客户信息录入*/
        if (orderResp.cooperationpoint == "C") {
            // Only the entry row's visibility depends on this check; its click listener is
            // attached for every order.
            ll_luru.visibility = View.VISIBLE
        }

        /* 特殊订单*/
        if (orderResp.orderSource == "K") {
            // Source "K" orders hide the waiting block entirely and never start the count-up in
            // this method.
            rl_wait.visibility = View.GONE
            tv_orderAmount.text = "确认客户已上车"
            waitStatus = 2
        }


    }

    @SuppressLint("SetTextI18n")
    override fun showCustomerBoarded() {
        tv_orderAmount.text = "确认客户已上车"
        waitStatus = 2
        tv_wiattime_textview.text = "开始计时(免费等候${AppPrefs2.waitingTimeBase}分钟)"
        // Unlike the resumed "H" case in showOrder, the count here starts at zero.
        tv_WaitTime.startCountUp(0)
    }

    private fun setupClickListeners() {
        titleBar?.bt_right?.setOnClickListener {
            val builder = AlertDialog.Builder(this@WaitCustomerActivity)
            builder.setMessage("确定要取消订单吗？")
            builder.setCancelable(true)
            // Confirming only asks the presenter to cancel; the screen closes later in
            // onCancelOrderSuccess.
            builder.setPositiveButton("确定") { _, _ -> presenter.cancelOrder(orderResp) }
            builder.setNegativeButton("取消") { _, _ -> }
            builder.create().show()
        }
        ll_luru.setOnClickListener { startActivity<WriteCustomerInfoActivity>("order" to orderResp.toJson()) }
        iv_call.setOnClickListener {
            // Calls go to the stored virtual number, not to the customer's own phone, which is
            // only shown masked.
            if (StringUtils.isEmpty(AppPrefs2.customerXuniNum)) {
                Toast.makeText(this@WaitCustomerActivity, "虚拟号为空", Toast.LENGTH_SHORT).show()
            } else {
                PhoneDialer.callPhone(this@WaitCustomerActivity, AppPrefs2.customerXuniNum)
            }
        }

        tv_WaitTime.setTimeViewListener(object : TimeRunTextView.TimeRunListener {
            override fun onStart() {
            }

            @SuppressLint("SetTextI18n")
            override fun onReset() {
                // waitingTimeBase is in minutes and beforetime in the tick unit, hence the * 60.
                // With a base of 5, a reset when beforetime is 301 adds one cost step, while 300
                // adds nothing. Values that fail to parse count as zero.
                if (ConvertUtils.parseLongOrZero(orderResp.beforetime) > ConvertUtils.parseLongOrZero(AppPrefs2.waitingTimeBase) * 60) {
                    orderResp.waitingCost = AmountCalculator.addAmounts(orderResp.waitingCost, AppPrefs2.cost)
                    tv_waitMoney.text = "${orderResp.waitingCost} 元"
                }
            }

            override fun onStop() {
            }

            override fun onTick(time: Long) {
                // Keeps only the latest tick, as text, for the comparison in onReset.
                orderResp.beforetime = time.toString()
            }
        })

        sdh_slideview.setOnReleasedListener(object : RightSlideViewDraagHelper.OnReleasedListener { override fun onReleased() {
            if (waitStatus == 2) {

                // A blank destination sends the driver to pick one (request 500) and aborts this
                // slide. The returned pick updates the destination but does not start the order,
                // so another slide is needed.
                if (ConvertUtils.isNullOrEmpty(orderResp.destination)) {
                    DialogManager.showLoadingDialog(this@WaitCustomerActivity, "客户未填写目的地,请先咨询客户输入目的地", object : ConfirmDialog.ConfirmListener { override fun onConfirm() {
                        startActivityForResult(Intent(this@WaitCustomerActivity, XgMddActivity::class.java), 500)
                    } })
                    return
                }
                presenter.startOrder(orderResp)
            } else {
                presenter.confirmBoarded(orderResp)
            }
        } })
        tv_zhankaiOrshouqi.setOnClickListener {
            if (expandState == 1) {
                expandState = 2
                tv_zhankaiOrshouqi.text = "收起"
                ll_zhankai_view.visibility = View.VISIBLE
            } else if (expandState == 2) {
                expandState = 1
                tv_zhankaiOrshouqi.text = "展开"
                ll_zhankai_view.visibility = View.GONE
            }
        }

        ll_gongzuozheng.setOnClickListener { startActivity<GongzuoZhengActivity>() }

        ll_postCarImage.setOnClickListener {
            startActivity<PostCarImgActivity>("orderid" to orderResp.id)
        }


    }

    override fun onDestinationChanged() {}

    override fun closeOnError() {
        finish()
    }

    override fun closeOnDone() {
        finish()
    }

    override fun onCancelOrderSuccess() {
        Toast.makeText(this@WaitCustomerActivity, "取消订单成功", Toast.LENGTH_SHORT).show()
        finish()
    }

    override fun onRouteConfirmed() {
        showMessage("请跟客户确认行驶线路，是否按系统导航行驶")
        // Both driving screens receive the order JSON, which includes the waitingCost accumulated
        // on this screen.
        tv_WaitTime.resetTimers()
        when (orderResp.orderSource) {
            "K" -> startActivity<DingzhiStartDriverActivity>("order" to orderResp.toJson())
            else -> startActivity<StartDriverActivity>("order" to orderResp.toJson())
        }
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 10 for request 500 counts as a picked destination; any other result
        // leaves orderResp unchanged.
        if (resultCode == 10 && requestCode == 500) {
            if (data != null) {
                val xgmddData = CommonConfig.fromJson(data.getStringExtra("pointData")!!, XgmddData::class.java)
                // destinationX takes latitude and destinationY longitude, and changeZhongdian
                // receives them in that same order along with the name.
                orderResp.destinationX = xgmddData.point!!.latitude.toString()
                orderResp.destinationY = xgmddData.point!!.longitude.toString()
                orderResp.destination = xgmddData.name
                presenter.changeZhongdian(orderResp.id, xgmddData.point!!.latitude.toString(), xgmddData.point!!.longitude.toString(), xgmddData.name)
            }
        }
    }

    override fun onDestroy() {
        // The timer is finished before super.onDestroy, while the activity is still intact.
        tv_WaitTime.finishCountdown()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed and only a toast is shown, so this screen closes only through the
            // finish calls in the presenter callbacks.
            Toast.makeText(this@WaitCustomerActivity, "服务中，请勿退出", Toast.LENGTH_SHORT).show()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

}
