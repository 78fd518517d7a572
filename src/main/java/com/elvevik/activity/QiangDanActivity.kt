package com.elvevik.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.DistanceItem
import com.amap.api.services.route.DistanceSearch
import com.huayanglaobindriver.R
import com.elvevik.base.ui.BaseMvpActivity
import com.elvevik.data.procotol.CommonConfig
import com.elvevik.data.procotol.EventCode
import com.elvevik.data.procotol.EventMessage
import com.elvevik.data.procotol.OrderResp
import com.elvevik.data.procotol.StartOrderResp
import com.elvevik.order.presenter.DriverView
import com.elvevik.order.presenter.OrderPresenter
import com.elvevik.util.AppPrefs2
import com.elvevik.util.DialogManager
import com.elvevik.util.ToastHelper
import com.elvevik.utils.ConvertUtils
import com.elvevik.utils.OrderTextUtils
import com.elvevik.widgets.JdContentDialog
import kotlinx.android.synthetic.main.activity_ordergrabbing.*
import org.jetbrains.anko.startActivity

/**
 * Order-grabbing screen: shows one incoming order, its distance from the driver, and an optional
 * countdown, and lets the driver accept or reject it.
 */
class QiangDanActivity : BaseMvpActivity<OrderPresenter>(), DriverView {

    private lateinit var orderData: OrderResp
    private var openType: Int = 0
    private lateinit var dialog: JdContentDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ordergrabbing)
        titleBar?.setTitle("抢单")
        titleBar?.getbt_back()?.visibility = View.GONE

        presenter = OrderPresenter()
        presenter.setView(this)

        // Must run first because it sets orderData and openType. initWaitView then creates the
        // dialog that bindClickListeners uses, so changing this order hits an uninitialized
        // lateinit.
        showOrder()
        initWaitView()
        bindClickListeners()
    }

    override fun onDestroy() {
        ToastHelper.cancel()
        DialogManager.instance.dismissButtonDialog()
        // Stop the countdown so its timers do not keep running after the screen is gone.
        tv_WaitTime.stopTimers()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is swallowed so the driver can only leave by accepting, rejecting or timing out.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onReceiveEvent(eventMessage: EventMessage<*>) {
        super.onReceiveEvent(eventMessage)
        when (eventMessage.code) {
            EventCode.EVENT_JUDAN_SUCCESE, EventCode.EVENT_ZHUANDAN_SUCCESE -> finish()
        }
    }

    override fun isRegisterEvents(): Boolean = true

    override fun onStartOrderSuccess(startOrderResp: StartOrderResp) {
        // Save the customer number before this screen finishes and hands the order to
        // JieDanActivity.
        AppPrefs2.customerXuniNum = startOrderResp.custvirnum ?: ""
        startActivity<JieDanActivity>("order" to orderData.toJson())
        finish()
    }

    override fun onFinish() {
        finish()
    }

    override fun onOrderTimeout() {
        ToastHelper.cancel()
        DialogManager.instance.showButtonDialog(this, "订单已超时，退出重新听单")
        DialogManager.instance.setListener(object : DialogManager.Listener {
            override fun onClick() {
                ToastHelper.cancel()
                finish()
            }

        })
    }

    override fun onElapsedTime(elapsed: String) {
        // Time remaining is param43 minus the elapsed time, e.g. 60 - 20 gives a 40 countdown. A
        // non-numeric elapsed makes toLong throw.
        val timeout = AppPrefs2.param43.toLong() - elapsed.toLong()
        // Zero or less means the order has already expired.
        if (timeout> 0) {
            presenter.bindCountdown(tv_WaitTime, timeout)
        } else {
            DialogManager.instance.showButtonDialog(this, "订单已超时，退出重新听单")
            DialogManager.instance.setListener(object : DialogManager.Listener {
                override fun onClick() {
                    finish()
                }
            })
        }
    }

    override fun onNotice(data: String) {

    }

    //初始化等待抢单的view
    private fun initWaitView() {
        dialog = JdContentDialog(this)
        var cancelText: String
        // The label and the click action both come from paraname60.
        if (AppPrefs2.adminParams?.paraname60 == "B") {
            cancelText = "取消"
        } else {
            cancelText = "转派订单"
        }
        dialog.cancelButton.text = cancelText

        // Source K hides both the countdown and the reject button. A and B hide only the
        // countdown. Every other source runs a countdown.
        when (orderData.orderSource) {
            "K" ->//不显示倒计时和拒单按钮
            {
                tv_WaitTime.visibility = View.INVISIBLE
                bt_judan.visibility = View.INVISIBLE
            }
            "A", "B" ->//不显示倒计时
            {
                tv_WaitTime.visibility = View.INVISIBLE
            }
            else -> {
                // openType 0 is also the default when the extra is missing. Otherwise the elapsed
                // time is fetched and the countdown resumes in onElapsedTime.
                if (openType == 0) {
                    // 按后台参数开始抢单倒计时
                    presenter.bindCountdown(tv_WaitTime, AppPrefs2.param43.toLong())
                } else {
                    presenter.fetchOrderTime(orderData.id)
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showOrder() {
        openType = intent.getIntExtra("intentType", 0)
        // If the "order" extra is missing, toString passes the text "null" to fromJson.
        orderData = CommonConfig.fromJson(intent.getStringExtra("order").toString(), OrderResp::class.java)
        tv_time.text = "今天:" + orderData.displaytime  //预约时间
        tv_qidian.text = orderData.appointmentPlace  //起点
        tv_zhongdian.text = orderData.destination //终点
        tv_ddly.text = "订单来源:" + OrderTextUtils.getOrderSourceName(orderData.orderSource) //订单来源
        tv_beizhu.text = "备注:" + ConvertUtils.toNonEmptyString(orderData.remark) //备注
        tv_ygjg.text = orderData.estimatedcost  //预估价格
        //创建测距请求
        val distanceQuery = DistanceSearch.DistanceQuery()
        //创建测距对象
        val distanceSearch = DistanceSearch(this)
        //规划起点信息
        val startPoint = LatLonPoint(AppPrefs2.latitude, AppPrefs2.longitude)
        //规划终点信息
        val endPoint =
            LatLonPoint(ConvertUtils.parseDoubleOrZero(orderData.apX), ConvertUtils.parseDoubleOrZero(orderData.apY))
        //添加测距起点
        val list = arrayListOf(startPoint)
        distanceQuery.origins = list
        //定义测距终点
        distanceQuery.destination = endPoint
        //定义测距类型
        distanceQuery.type = DistanceSearch.TYPE_DRIVING_DISTANCE

        distanceSearch.calculateRouteDistanceAsyn(distanceQuery)
        distanceSearch.setDistanceSearchListener { distanceResult, errorCode ->
            val distanceItem: DistanceItem? = if (errorCode == AMapException.CODE_AMAP_SUCCESS) distanceResult?.distanceResults?.firstOrNull() else null
            tv_juli.text = distanceItem?.distance?.toString()
        }

    }

    //初始化点击事件
    private fun bindClickListeners() {
        dialog.cancelButton.setOnClickListener {
            if (AppPrefs2.adminParams?.paraname60 == "B") {
                getDialog().dismiss()
            } else {
                startActivity<ZhuanPaiDriverListActivity>("orderresp" to orderData.toJson())
            }
        }
        // The ok button is the reject path: it opens the reason screen with the order, then closes
        // the dialog.
        dialog.okButton.setOnClickListener {
            startActivity<JuDanYuanYinActivity>("order" to orderData.toJson())
            getDialog().dismiss()
        }
        bt_judan.setOnClickListener {
            getDialog().show()
        }
        bt_jiedan.setOnClickListener {
            presenter.startOrder(orderData)

        }
    }

    fun getDialog(): JdContentDialog {
        return dialog
    }
}
