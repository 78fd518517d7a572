/*
 * Shows the fare breakdown for a finished order and lets the driver add an extra cost, pick a
 * coupon, choose how the fare is collected and submit it. onCreate sets up the presenter, dialogs
 * and broadcast receiver, then asks the presenter for the order's fee info. The presenter answers
 * through onOrderLoaded, which picks a fare rule, applies any bad-weather surcharge, fills the
 * waiting fees and runs the mileage or hourly calculator to set originalAmount and payAmount;
 * coupon loading follows. Listeners then change the shared amount strings, couponId and payType,
 * copy them into orderResp, and the presenter submits that order. A successful result or a payment
 * broadcast moves on to BaodanActivity.
 */
package com.elvevik.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.text.InputFilter
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.elvevik.R
import com.elvevik.adapter.YouHuiQuanAdapter
import com.elvevik.base.ui.BaseMvpActivity
import com.elvevik.common.ApiParamsBuilder
import com.elvevik.data.procotol.AdminParamsResp
import com.elvevik.data.procotol.AllMoneyData
import com.elvevik.data.procotol.BaseNoDataResp
import com.elvevik.data.procotol.JifeiGuizeListResp
import com.elvevik.data.procotol.OrderResp
import com.elvevik.data.procotol.YouHuiquanResp
import com.elvevik.pay.mvp.PaymentPresenter
import com.elvevik.pay.mvp.QueDingMoneyView
import com.elvevik.api.DriverApi
import com.elvevik.api2.ApiClient
import com.elvevik.util.AmountCalculator
import com.elvevik.util.AmountInputFilter
import com.elvevik.util.ActivityDelayer
import com.elvevik.util.AppPrefs2
import com.elvevik.util.DateUtils
import com.elvevik.util.DialogManager
import com.elvevik.util.GuizeRepository
import com.elvevik.util.NetworkChecker
import com.elvevik.util.QrCodeGenerator
import com.elvevik.util.SimpleTextWatcher
import com.elvevik.utils.OrderTextUtils
import com.elvevik.utils.formatOneDecimal
import com.elvevik.utils.parseDoubleOrZero
import com.elvevik.widgets.ConfirmDialog
import com.elvevik.widgets.CouponDialog
import com.elvevik.widgets.PaymentMethodDialog
import com.elvevik.widgets.QrCodeDialog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.jetbrains.anko.startActivity

class QueDingMoneyActivity : BaseMvpActivity<PaymentPresenter>(), QueDingMoneyView {

    /**
     * Amount typed into et_other_money, read through parseDoubleOrZero on every text change; it is
     * added on top of originalAmount or discountedAmount and also counts when the collection
     * method is switched.
     */
    private var extraCost = 0.0

    /**
     * Fee for mileage beyond the rule's included mileage. calculateMileageFee resets it to 0 on
     * each run, so a shorter corrected mileage cannot keep an old charge.
     */
    private var rangeFee = 0.0

    /**
     * Billable mileage inside the fence; it is only assigned in the electronic-fence branch of
     * calculateMileageFee.
     */
    private var chargeMileage = 0.0

    /**
     * Mileage outside the fence. The mileage calculator takes it from addmileageFence; the hourly
     * calculator derives it as actual mileage minus mileage within the fence.
     */
    private var outOfFenceMileage = 0.0

    /**
     * Read from AppPrefs2 in registerIfNeeded. While null, no weather surcharge is applied, no
     * coupons are loaded and paraname50 goes into the total through parseDoubleOrZero of null.
     */
    private var adminParams: AdminParamsResp? = null

    /**
     * Fare rule chosen in onOrderLoaded. The weather surcharge writes its mileagecost and addfees
     * in place, and both fee calculators read those values.
     */
    private lateinit var jifeiGuizeListResp: JifeiGuizeListResp

    private lateinit var adapter: YouHuiQuanAdapter

    /**
     * Assigned in onOrderLoaded and sent to presenter.confirmPayment. Listeners keep actualAmount,
     * totalAmount and otherCost in it up to date.
     */
    private lateinit var orderResp: OrderResp

    lateinit var mChoseYhqDialog: CouponDialog
    private lateinit var shouqianbaDialog: QrCodeDialog
    lateinit var mShoukuanfangshiDialog: PaymentMethodDialog
    lateinit var paySucceseReceiver: PaySuccessReceiver
    private var qrBitmap: Bitmap? = null

    /**
     * "A" is cash, "B" is either scan option and "C" is online payment. It stays empty until a
     * method row is tapped, and the bt_queding button also submits an empty type.
     */
    private var payType = ""
    /**
     * Text of the AlertDialog shown by showPayConfirmDialog; refreshPayState sets it from payType.
     */
    private var confirmMessage = ""
    /**
     * Fare before any coupon or extra cost, kept as a string. Coupon filtering and every amount
     * recalculation start from it.
     */
    private var originalAmount = ""
    /**
     * originalAmount after the selected coupon is applied; it is only meaningful while the adapter
     * has a checked position.
     */
    private var discountedAmount = ""
    /**
     * Amount the passenger pays now. It is shown in both amount views and sent when a scan URL is
     * requested.
     */
    private var payAmount = ""
    /**
     * Id of the selected coupon rule, or empty when no coupon is chosen or online payment is
     * picked.
     */
    private var couponId = ""

    /**
     * Taken from the "orderid" extra; with the extra absent, toString on the null result stores
     * the text "null".
     */
    private var orderId = ""

    /**
     * Coupons whose minimum amount the fare reaches. Adapter positions index straight into this
     * list.
     */
    private val couponList = mutableListOf<YouHuiquanResp>()

        private fun bindListeners() {
            // The coupon dialog is created in initViews, which therefore has to run before this
            // method.
            findViewById<Button>(R.id.bt_chose_yhq).setOnClickListener { mChoseYhqDialog.show() }
            // Opens the mileage correction screen with request code 1000; onActivityResult reruns
            // the fare calculation when it returns result code 100.
            titleBar?.getbt_right()?.setOnClickListener {
                val intent = Intent(this, YudaoWentiActivity::class.java)
                intent.putExtra("order", orderResp.toJson())
                startActivityForResult(intent, 1000)
            }

            findViewById<RelativeLayout>(R.id.rl_dongtaijiajia).setOnClickListener { startActivity<ElietianqiGuizeActivity>() }
            // The four method rows behave as one radio group by hand: each tap checks its own
            // radio and clears the other three before payType is set.
            mShoukuanfangshiDialog.onlinePayLayout.setOnClickListener {
                mShoukuanfangshiDialog.onlinePayRadio.isChecked = true
                mShoukuanfangshiDialog.wechatRadio.isChecked = false
                mShoukuanfangshiDialog.shouqianbaScanRadio.isChecked = false
                mShoukuanfangshiDialog.cashRadio.isChecked = false
                payType = "C"
                refreshPayState()
            }
            mShoukuanfangshiDialog.wechatScanLayout.setOnClickListener {
                mShoukuanfangshiDialog.onlinePayRadio.isChecked = false
                mShoukuanfangshiDialog.wechatRadio.isChecked = true
                mShoukuanfangshiDialog.shouqianbaScanRadio.isChecked = false
                mShoukuanfangshiDialog.cashRadio.isChecked = false

                // The URL request reads payAmount when it runs, so the QR code carries the amount
                // as it stands when this row is tapped.
                requestPayUrl("B")
                payType = "B"
                refreshPayState()
            }
            mShoukuanfangshiDialog.shouqianbaScanLayout.setOnClickListener {
                mShoukuanfangshiDialog.onlinePayRadio.isChecked = false
                mShoukuanfangshiDialog.wechatRadio.isChecked = false
                mShoukuanfangshiDialog.shouqianbaScanRadio.isChecked = true
                mShoukuanfangshiDialog.cashRadio.isChecked = false

                requestPayUrl("A")
                // Both scan rows store payType "B"; they differ only in the payway passed to
                // requestPayUrl ("B" for the row above, "A" here).
                payType = "B"
                refreshPayState()
            }
            mShoukuanfangshiDialog.cashPayLayout.setOnClickListener {
                mShoukuanfangshiDialog.onlinePayRadio.isChecked = false
                mShoukuanfangshiDialog.wechatRadio.isChecked = false
                mShoukuanfangshiDialog.shouqianbaScanRadio.isChecked = false
                mShoukuanfangshiDialog.cashRadio.isChecked = true
                payType = "A"
                refreshPayState()
            }

            // Submitting needs a checked method radio; otherwise only a toast appears and no
            // dialog opens.
            mShoukuanfangshiDialog.confirmButton.setOnClickListener {
                if (!mShoukuanfangshiDialog.onlinePayRadio.isChecked && !mShoukuanfangshiDialog.wechatRadio.isChecked && !mShoukuanfangshiDialog.shouqianbaScanRadio.isChecked && !mShoukuanfangshiDialog.cashRadio.isChecked) {
                    Toast.makeText(this, "请选择收款方式", Toast.LENGTH_SHORT).show()
                } else {
                    showPayConfirmDialog()
                }
            }
            // The input filter is attached before the watcher, so the watcher only sees text the
            // filter accepted.
            findViewById<EditText>(R.id.et_other_money).filters = arrayOf<InputFilter>(AmountInputFilter())
            findViewById<EditText>(R.id.et_other_money).addTextChangedListener(object : SimpleTextWatcher() {
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    // Example: with a coupon giving discountedAmount "80.0" and "5" typed,
                    // payAmount becomes "85.0"; with no coupon and originalAmount "100.0" it
                    // becomes "105.0". Clearing the field or typing 0 puts back the base string
                    // unchanged.
                    extraCost = s.toString().parseDoubleOrZero()
                    // The extra cost is only added when the field holds a positive amount
                    payAmount = if (adapter.getCheckedPosition() != -1) {
                        if (s.toString().trim { it <= ' ' }.isNotEmpty() && extraCost > 0) {
                            (discountedAmount.parseDoubleOrZero() + extraCost).toString()
                        } else {
                            discountedAmount
                        }
                    } else {
                        if (s.toString().trim { it <= ' ' }.isNotEmpty() && extraCost > 0) {
                            (originalAmount.parseDoubleOrZero() + extraCost).toString()
                        } else {
                            originalAmount
                        }
                    }
                    findViewById<TextView>(R.id.tv_daizhifu_monry).setText(payAmount)
                    findViewById<TextView>(R.id.tv_order_allmoney).setText(payAmount)
                    orderResp.actualAmount = payAmount
                    // totalAmount never includes the coupon: it is always originalAmount plus the
                    // extra cost, while actualAmount holds the discounted figure.
                    orderResp.totalAmount = (originalAmount.parseDoubleOrZero() + extraCost).toString()
                    orderResp.otherCost = findViewById<EditText>(R.id.et_other_money).text.toString()
                }
            })
            findViewById<Button>(R.id.bt_queding).setOnClickListener {
                // Submits the order with an empty payType and the current couponId, bypassing the
                // method dialog.
                presenter.confirmPayment(orderResp, "", couponId)
            }
            adapter.selectionListener = object : YouHuiQuanAdapter.SelectionListener {
                @SuppressLint("SetTextI18n")
                override fun onSelectionChanged() {
                    // Every branch rebuilds payAmount from originalAmount and the current
                    // extraCost, so selecting coupons again never stacks discounts.
                    if (adapter.getCheckedPosition() != -1) {
                        couponId = couponList[adapter.getCheckedPosition()].couponrules.id
                        val couponAmount = couponList[adapter.getCheckedPosition()].couponrules.couponAmount
                        when (couponList[adapter.getCheckedPosition()].couponrules.couponType) {
                            // Discount coupon: the amount is a percentage
                            "A" -> {
                                // Example: originalAmount 100 with couponAmount "85" gives
                                // discountedAmount "85.0", and the label divides by 10 to read
                                // 8.5折.
                                discountedAmount = (originalAmount.parseDoubleOrZero() * (couponAmount.parseDoubleOrZero() / 100)).toString()
                                findViewById<Button>(R.id.bt_chose_yhq).text = "折扣优惠券:${couponAmount.toDouble() / 10}折"
                            }

                            // Deduction coupon: the amount is subtracted
                            "B" -> {
                                // Example: originalAmount 100 with couponAmount "20" gives "80.0".
                                // Any other couponType leaves discountedAmount at its previous
                                // value.
                                discountedAmount = (originalAmount.parseDoubleOrZero() - couponAmount.parseDoubleOrZero()).toString()
                                findViewById<Button>(R.id.bt_chose_yhq).text = "抵扣优惠券:抵扣金额${couponList[adapter.getCheckedPosition()].couponrules.couponAmount.toDouble()}元"
                            }
                        }
                        payAmount = (discountedAmount.parseDoubleOrZero() + extraCost).toString()
                    } else {
                        // With nothing checked the coupon id is cleared, so a later submit carries
                        // no coupon.
                        couponId = ""
                        payAmount = (originalAmount.parseDoubleOrZero() + extraCost).toString()
                        findViewById<Button>(R.id.bt_chose_yhq).text = "选择优惠券"
                    }
                    findViewById<TextView>(R.id.tv_daizhifu_monry).setText(payAmount)
                    findViewById<TextView>(R.id.tv_order_allmoney).setText(payAmount)
                    orderResp.actualAmount = payAmount
                    // The dialog is hidden after every selection change, including a deselection.
                    mChoseYhqDialog.hide()
                }
            }
        }

        private fun initViews() {
            // Coupon dialog and adapter are built here. The payment method dialog is created in
            // registerIfNeeded, which onCreate runs first because the loop below uses it.
            mChoseYhqDialog = CouponDialog(this)
            val layoutManager = LinearLayoutManager(this)
            adapter = YouHuiQuanAdapter(this)
            mChoseYhqDialog.getCouponList().layoutManager = layoutManager
            mChoseYhqDialog.getCouponList().adapter = adapter

            AppPrefs2.instance.typeList?.let { types ->
                for (i in types.indices) {
                    // Type "A" shows the scan layout that requests payway "A" and type "B" the
                    // other scan layout; other entries are ignored, and this loop only ever makes
                    // layouts visible.
                    val layout = when (types[i]) {
                        "A" -> mShoukuanfangshiDialog.shouqianbaScanLayout
                        "B" -> mShoukuanfangshiDialog.wechatScanLayout
                        else -> null
                    }
                    layout?.visibility = View.VISIBLE
                }
            }
        }

        override fun showPayConfirm() {
            // The button label uses payAmount as it is when the dialog opens, so later changes to
            // the amount are not shown until it opens again.
            mShoukuanfangshiDialog.confirmButton.setText("确认收款" + payAmount + " 元")
            mShoukuanfangshiDialog.show()
        }

        fun refreshPayState() {
            if (adapter.getCheckedPosition() != -1) {
                // The coupon id is taken again from the adapter on every tap, so switching from
                // online payment back to cash or scan puts the coupon back.
                couponId = couponList[adapter.getCheckedPosition()].couponrules.id
            }
            orderResp.actualAmount = payAmount
            confirmMessage = when (payType) {
                "A" -> "请确认乘客是否已支付现金"
                "B" -> "请确认乘客是否已扫码支付"
                "C" -> {
                    couponId = ""
                    // Online payment drops the coupon. Example: originalAmount 100, extra 5 and a
                    // 20-off coupon give payAmount 85.0, but actualAmount is sent as 105.0 with no
                    // couponId.
                    orderResp.actualAmount = (originalAmount.parseDoubleOrZero() + extraCost).toString()
                    "确定提交费用明细"
                }
                else -> return
            }
        }

        override fun onPayResult(base: BaseNoDataResp) {
            // On code 200 the persisted order id, totals, scan URL and weather data are cleared
            // before the receipt screen opens and this screen finishes.
            if (base.code == 200) {
                AppPrefs2.instance.orderId = ""
                AppPrefs2.instance.allMoneyData = AllMoneyData()
                AppPrefs2.instance.shouqianbaUrl = ""
                AppPrefs2.instance.elieTianqiData = null
                startActivity<BaodanActivity>("order" to orderResp.toJson())
                finish()
            } else if (base.code == 400) {
                DialogManager.instance.showLoadingDialog(this,
                    "您的钱包余额不足，无法收现，请前往充值或选择其他收款方式(还需充值${base.msg}元)",
                    object : ConfirmDialog.ConfirmListener {
                        override fun onConfirm() {
                            this@QueDingMoneyActivity.startActivity<ChongzhiActivity>()
                        }
                    })
            }
            // The toast with msg is shown for every response code, success included.
            Toast.makeText(this, base.msg, Toast.LENGTH_SHORT).show()
        }

        @SuppressLint("SetTextI18n")
        fun calculateMileageFee() {
            rangeFee = 0.0
            // 超出收费里程
            if (orderResp.actualMileage.parseDoubleOrZero() - jifeiGuizeListResp.mileage.parseDoubleOrZero() > 0) {
                if (orderResp.electronicFence == "A" && AppPrefs2.instance.pointsItems != null) {
                    outOfFenceMileage = orderResp.addmileageFence.parseDoubleOrZero()
                    // Example: actual 12.3 km, included 5 km, out-of-fence 2.1 km gives 5.2 km
                    // inside; ceil gives 6 units times addfees, and the fence part is ceil(2.1)=3
                    // units times addfeesFence.
                    chargeMileage = orderResp.actualMileage.parseDoubleOrZero() - jifeiGuizeListResp.mileage.parseDoubleOrZero() - outOfFenceMileage
                    val mileageFee = Math.ceil(chargeMileage) * jifeiGuizeListResp.addfees.parseDoubleOrZero()
                    val fenceFee = Math.ceil(outOfFenceMileage) * jifeiGuizeListResp.addfeesFence.parseDoubleOrZero()
                    rangeFee = mileageFee + fenceFee
                    findViewById<TextView>(R.id.tv_shoufeilicheng).text = "收费里程(共" + chargeMileage.formatOneDecimal() + " 公里)"
                    findViewById<TextView>(R.id.tv_shoufeilicheng_money).text =
                        mileageFee.formatOneDecimal().toString() + " 元"
                    findViewById<TextView>(R.id.tv_weilanlicheng).text = "超出围栏里程(共" + outOfFenceMileage.formatOneDecimal() + " 公里)"
                    findViewById<TextView>(R.id.tv_weilanlicheng_money).text =
                        fenceFee.formatOneDecimal().toString() + " 元"
                } else {
                    val chargeDistance = orderResp.actualMileage.parseDoubleOrZero() - jifeiGuizeListResp.mileage.parseDoubleOrZero()
                    rangeFee =
                        if (jifeiGuizeListResp.addmileage.parseDoubleOrZero().formatOneDecimal() < 1) {
                            jifeiGuizeListResp.addfees.parseDoubleOrZero() / jifeiGuizeListResp.addmileage.parseDoubleOrZero() * chargeDistance
                        } else {
                            Math.ceil(chargeDistance / jifeiGuizeListResp.addmileage.parseDoubleOrZero()) * jifeiGuizeListResp.addfees.parseDoubleOrZero()
                        }
                    findViewById<TextView>(R.id.tv_shoufeilicheng).text =
                        "收费里程(共" + chargeDistance.formatOneDecimal() + " 公里)"
                    findViewById<TextView>(R.id.tv_shoufeilicheng_money).text =
                        rangeFee.formatOneDecimal().toString() + " 元"
                }
            } else {
                // Within the included mileage nothing extra is charged; rows of an earlier,
                // longer mileage are cleared.
                findViewById<TextView>(R.id.tv_shoufeilicheng).text = "收费里程(共0.0 公里)"
                findViewById<TextView>(R.id.tv_shoufeilicheng_money).text = "0.0 元"
                findViewById<TextView>(R.id.tv_weilanlicheng).text = "超出围栏里程(共0.0 公里)"
                findViewById<TextView>(R.id.tv_weilanlicheng_money).text = "0.0 元"
            }
            findViewById<TextView>(R.id.tv_all_licheng).text = "里程费(共${orderResp.actualMileage.parseDoubleOrZero()}公里)"
            findViewById<TextView>(R.id.tv_all_lichengmoney).text = "${(jifeiGuizeListResp.mileagecost.parseDoubleOrZero() + rangeFee).formatOneDecimal()}元"

            findViewById<TextView>(R.id.tv_qibu_licheng).text = "起步价(" + jifeiGuizeListResp.mileage + "公里内)"
            findViewById<TextView>(R.id.tv_qibu_licheng_money).text = jifeiGuizeListResp.mileagecost.parseDoubleOrZero().formatOneDecimal().toString() + "元"
            // Adds starting price, mileage fee, a zero fence term, waiting fee, halfway waiting
            // fee, paraname50 and remote fee. waitingCost and drivingcost must already be set,
            // which onOrderLoaded does first.
            originalAmount = AmountCalculator.sumToString(
                jifeiGuizeListResp.mileagecost.parseDoubleOrZero(),
                rangeFee,
                0.0,
                orderResp.waitingCost.parseDoubleOrZero(),
                orderResp.drivingcost.parseDoubleOrZero(),
                (adminParams?.paraname50).parseDoubleOrZero(),
                orderResp.remotefeeFence.parseDoubleOrZero()
            )
            findViewById<TextView>(R.id.tv_daizhifu_monry).text = originalAmount
            findViewById<TextView>(R.id.tv_order_allmoney).text = originalAmount
            orderResp.totalAmount = originalAmount
            orderResp.actualAmount = originalAmount
            orderResp.otherCost = findViewById<EditText>(R.id.et_other_money).text.toString()
            orderResp.startingprice = jifeiGuizeListResp.mileagecost
            // payAmount is reset to the plain fare, dropping any coupon or extra cost, while
            // otherCost still copies the field's text.
            payAmount = originalAmount
        }

        @SuppressLint("SetTextI18n")
        fun calculateHourFee() {
            findViewById<TextView>(R.id.tv_qibu_licheng).text = "起步价(1小时内)"
            findViewById<TextView>(R.id.tv_qibu_licheng_money).text = jifeiGuizeListResp.mileagecost.parseDoubleOrZero().formatOneDecimal().toString() + "元"
            // The first hour is covered by the starting price
            val chargeHours = Math.max(0.0, Math.ceil(orderResp.drivingtimeinfence.parseDoubleOrZero()) - 1)
            findViewById<TextView>(R.id.tv_shoufeilicheng).text =
                "收费小时(共" + chargeHours + " 小时)"
            val hourFee = (Math.ceil(chargeHours) * jifeiGuizeListResp.perhourFee.parseDoubleOrZero()).formatOneDecimal()
            findViewById<TextView>(R.id.tv_shoufeilicheng_money).text =
                hourFee.toString()
            // Example: 15 km driven with 12 km inside the fence gives 3 km, billed as ceil(3)
            // times addfeesFence.
            outOfFenceMileage = orderResp.actualMileage.parseDoubleOrZero() - orderResp.mileagewithinfence.parseDoubleOrZero()
            val fenceFee = Math.ceil(outOfFenceMileage) * jifeiGuizeListResp.addfeesFence.parseDoubleOrZero()
            findViewById<TextView>(R.id.tv_weilanlicheng).text =
                "超出围栏里程(共" + outOfFenceMileage + " 公里)"
            findViewById<TextView>(R.id.tv_weilanlicheng_money).text =
                fenceFee.formatOneDecimal().toString() + " 元"
            findViewById<TextView>(R.id.tv_all_licheng).text = "计时费(共${orderResp.drivingtimeinfence.parseDoubleOrZero()}小时)"
            findViewById<TextView>(R.id.tv_all_lichengmoney).text =
                "${(jifeiGuizeListResp.mileagecost.parseDoubleOrZero() + hourFee).formatOneDecimal()}元"
            // Unlike the mileage calculator, the fence fee here is a real term of the total.
            originalAmount = AmountCalculator.sumToString(
                jifeiGuizeListResp.mileagecost.parseDoubleOrZero(),
                hourFee,
                fenceFee.formatOneDecimal(),
                orderResp.waitingCost.parseDoubleOrZero(),
                orderResp.drivingcost.parseDoubleOrZero(),
                (adminParams?.paraname50).parseDoubleOrZero(),
                orderResp.remotefeeFence.parseDoubleOrZero()
            )
            findViewById<TextView>(R.id.tv_daizhifu_monry).text = originalAmount
            findViewById<TextView>(R.id.tv_order_allmoney).text = originalAmount
            orderResp.totalAmount = originalAmount
            orderResp.actualAmount = originalAmount
            orderResp.otherCost = findViewById<EditText>(R.id.et_other_money).text.toString()
            orderResp.startingprice = jifeiGuizeListResp.mileagecost
            payAmount = originalAmount
        }

        fun requestPayUrl(payway: String){
            // Without a network the request is skipped silently and the dialog state is left as
            // the tap set it.
            if (!NetworkChecker.isNetworkAvailable(this)) return
            showLoadingDialog("请稍后")
            GlobalScope.launch(Dispatchers.Main) {
                try {
                    val api = ApiClient.getInstanceLazy().createService(DriverApi::class.java)
                    val req = ApiParamsBuilder.buildShouqianbaUrlRequest(
                        orderResp.id,
                        payAmount,
                        payway
                    )
                    val resp = api.requestPaymentUrl(req)
                    // On code 200 the URL is stored in AppPrefs2 before the QR code is drawn; any
                    // other code only shows msg.
                    if (resp.code == 200) {
                        AppPrefs2.instance.shouqianbaUrl = resp.data.url
                        showQrCode(resp.data.url ?: "")
                    } else Toast.makeText(this@QueDingMoneyActivity, resp.msg, Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                     Toast.makeText(this@QueDingMoneyActivity, "网络错误", Toast.LENGTH_SHORT).show()
                } finally { dismissLoading() }
            }
        }

        fun showPayConfirmDialog() {
            val builder = AlertDialog.Builder(this)
            builder.setMessage(confirmMessage)
            builder.setCancelable(true)
            // Submits the payType and couponId left by refreshPayState; orderResp already holds
            // the actualAmount chosen there.
            builder.setPositiveButton("确定") { _, _ -> presenter.confirmPayment(orderResp, payType, couponId) }
            builder.setNegativeButton("取消") { dialog, _ -> dialog.dismiss() }
            builder.create().show()
        }

        fun showQrCode(url: String) {
            // Draws a 650 by 650 bitmap of the URL, keeps it in qrBitmap and shows it in the scan
            // dialog.
            qrBitmap = QrCodeGenerator.createQrCode(
                url,
                650,
                650,
                "UTF-8",
                "H",
                "1",
                resources.getColor(com.amap.api.navi.R.color.amap_navi_color_forbidden_yellow_subtitle),
                resources.getColor(com.huayanglaobindriver.R.color.white),
                null,
                0.2f,
                null
            )
            shouqianbaDialog.qrCodeImage.setImageBitmap(qrBitmap)
            shouqianbaDialog.show()
        }

        @SuppressLint("SetTextI18n")
        override fun onOrderLoaded(order: OrderResp) {
            // A zero or negative mileage only raises a prompt to correct it; the fare is still
            // calculated from the current values.
            if (order.actualMileage.parseDoubleOrZero() <= 0) {
                DialogManager.instance.showLoadingDialog(this,
                    "您的行驶里程为0公里,因网络问题里程计算可能出现错误，请修改里程数",
                    object : ConfirmDialog.ConfirmListener {
                        override fun onConfirm() {
                            val intent = Intent(this@QueDingMoneyActivity, YudaoWentiActivity::class.java)
                            intent.putExtra("order", order.toJson())
                            startActivityForResult(intent, 1000)
                        } })
            }
            orderResp = order
            // The rule is chosen by the hour and minute of the service start time, the order
            // source and the driving type.
            jifeiGuizeListResp = GuizeRepository.instance.findGuize(
                DateUtils.formatHourMinute(DateUtils.parseToMillis(orderResp.servicestarttime)),
                orderResp.orderSource,
                orderResp.typedriving.toString()
            )
            adminParams?.let { params ->
                if (params.paraname10 == "A") {
                    findViewById<RelativeLayout>(R.id.rl_dongtaijiajia).visibility = View.VISIBLE
                    when (params.paraname51) {
                        "A" -> {
                            findViewById<TextView>(R.id.tv_dongtaijiajia).text = "恶劣天气加价（${params.paraname31}元）"
                            jifeiGuizeListResp.mileagecost = (jifeiGuizeListResp.mileagecost.parseDoubleOrZero() + params.paraname31.parseDoubleOrZero()).toString()
                        }
                        "B" -> {
                            findViewById<TextView>(R.id.tv_dongtaijiajia).text = "恶劣天气加倍（${params.paraname31}倍）"
                            jifeiGuizeListResp.mileagecost = (jifeiGuizeListResp.mileagecost.parseDoubleOrZero() * params.paraname31.parseDoubleOrZero()).toString()
                            jifeiGuizeListResp.addfees = (jifeiGuizeListResp.addfees.parseDoubleOrZero() * params.paraname31.parseDoubleOrZero()).toString()
                        } } }
                if (orderResp.cooperationpoint == "C" && params.paraname49 == "A") {
                    orderResp.accountmanager = params.paraname50
                } }
            if (when (orderResp.orderSource) { "A", "B", "I", "J" -> true; "D" -> orderResp.cooperationpoint == "C"; else -> false }) {
                mShoukuanfangshiDialog.onlinePayLayout.visibility = View.GONE
            }
            // When isShouxian is "A", cash and one scan row are forced visible and online payment
            // is hidden, whatever the checks above decided.
            if (AppPrefs2.instance.isShouxian == "A") {
                mShoukuanfangshiDialog.cashPayLayout.visibility = View.VISIBLE
                mShoukuanfangshiDialog.wechatScanLayout.visibility = View.VISIBLE
                mShoukuanfangshiDialog.onlinePayLayout.visibility = View.GONE
            }
            findViewById<TextView>(R.id.tv_order_name).text = "乘客：" + orderResp.customerName
            findViewById<TextView>(R.id.tv_orderNo).text = orderResp.orderCode
            findViewById<TextView>(R.id.tv_yuanchengfei_money).text =
                "${orderResp.remotefeeFence.parseDoubleOrZero()} 元"
            // The waiting times and fees are written into orderResp here because both calculators
            // read waitingCost and drivingcost into the total.
            orderResp.beforetime = OrderTextUtils.getElapsedSeconds(orderResp.startappointment, DateUtils.parseToMillis(orderResp.endappointment)).toString()
            findViewById<TextView>(R.id.tv_beginWaitTime).text = "开车前等候(${orderResp.beforetime}秒)"
            orderResp.waitingCost = OrderTextUtils.calculateFee(orderResp.startappointment, DateUtils.parseToMillis(orderResp.endappointment)).toString()
            findViewById<TextView>(R.id.tv_beginWaitMoney).text = "${orderResp.waitingCost}元"
            orderResp.stoptime = OrderTextUtils.getTotalDurationSeconds(orderResp.tDjHalfways).toString()
            findViewById<TextView>(R.id.tv_ZhongtuWait_time).text = "中途等候(${orderResp.stoptime}秒)"
            orderResp.drivingcost = OrderTextUtils.calculateHalfwayFee(orderResp.tDjHalfways).toString()
            findViewById<TextView>(R.id.tv_ZhongtuWait_money).text = "${orderResp.drivingcost}元"
            findViewById<TextView>(R.id.tv_allwaitmoney).text = "${orderResp.waitingCost.parseDoubleOrZero() + orderResp.drivingcost.parseDoubleOrZero()}元"
            // Any other driving type runs neither calculator, so originalAmount and payAmount keep
            // their earlier values.
            when(orderResp.typedriving) {
                "A" -> calculateMileageFee()
                "B" -> calculateHourFee()
            }
            // couponflag "A" loads coupons only for sources D and H, "B" only for other sources,
            // "C" for every order; anything else loads none. Loading happens after the fare is
            // known because onCouponsLoaded filters by originalAmount.
            adminParams?.couponflag?.let {
                when (it) {
                    "A" -> if (orderResp.orderSource == "D" || orderResp.orderSource == "H")
                            presenter.loadCouponList(orderResp.custId)
                    "B" -> if (orderResp.orderSource != "D" && orderResp.orderSource != "H")
                            presenter.loadCouponList(orderResp.custId)
                    "C" -> presenter.loadCouponList(orderResp.custId)
                }
            }
        }
        override fun onFeeLoadFailed() {
            DialogManager.instance.showButtonDialog(this, "获取费用信息失败，请重试或联系客服")
            // The listener is set right after the dialog is shown; its button retries the fee load
            // with the same orderId.
            DialogManager.instance.setListener(object : DialogManager.Listener {
                override fun onClick() {
                    DialogManager.instance.dismissButtonDialog()
                    presenter.loadFeeInfo(orderId) } })
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            // Only a result code of 100 from the mileage screen counts; the mileage falls back to
            // 0.0 when the extra is absent, and onOrderLoaded then recomputes everything and
            // reloads coupons.
            if (resultCode == 100 && requestCode == 1000) {
                orderResp.actualMileage = data!!.getDoubleExtra("ChangeActualMileage", 0.0).toString()
                onOrderLoaded(orderResp)
            }
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(com.huayanglaobindriver.R.layout.activity_quedingmoney)

            titleBar?.setTitle("确认费用明细")
            titleBar?.getbt_back()?.visibility = View.GONE
            titleBar?.getbt_right()?.text = "里程数不准?"
            titleBar?.getbt_right()?.setTextColor(resources.getColor(com.huayanglaobindriver.R.color.fx_bg))
            titleBar?.getbt_right()?.visibility = View.VISIBLE
            // The presenter is set before registerIfNeeded because that method already calls
            // loadFeeInfo; initViews then needs the payment dialog from registerIfNeeded, and
            // bindListeners needs the adapter and coupon dialog from initViews.
            presenter = PaymentPresenter()
            presenter.setView(this)
            registerIfNeeded()
            initViews()
            bindListeners()
        }

        override fun onDestroy() {
            mChoseYhqDialog.dismiss()
            mShoukuanfangshiDialog.dismiss()
            // Pairs with the registration in registerIfNeeded.
            unregisterReceiver(paySucceseReceiver)
            super.onDestroy()
        }

        override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
            // The back key is blocked on this screen
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true}
            return super.onKeyDown(keyCode, event)
        }

        override fun onCouponsLoaded(coupons: List<YouHuiquanResp>) {
            findViewById<Button>(R.id.bt_chose_yhq).text = "选择优惠券"
            // The previous selection and label are reset because the list is rebuilt and old
            // positions no longer match.
            adapter.clearSelection()
            couponList.clear()
            for (i in coupons.indices) {
                // Example: with originalAmount 100, a coupon whose minimum is 120 is left out and
                // one whose minimum is 100 is kept.
                if (originalAmount.parseDoubleOrZero() >= coupons[i].couponrules.minimamount.parseDoubleOrZero()) {
                    couponList.add(coupons[i])
                }
            }
            if (couponList.size > 0) {
                findViewById<Button>(R.id.bt_chose_yhq).visibility = View.VISIBLE
            } else {
                findViewById<Button>(R.id.bt_chose_yhq).visibility = View.GONE
            }
            adapter.setItems(couponList)
        }

        @SuppressLint("SetTextI18n")
        fun registerIfNeeded() {
            paySucceseReceiver = PaySuccessReceiver()
            val intentFilter = IntentFilter("com.zhanyou.servicecallback.content.paysuccese")
            // Registered as not exported where the system offers it (API 33), so only broadcasts
            // from this app reach the receiver. It is unregistered in onDestroy.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(paySucceseReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
            else registerReceiver(paySucceseReceiver, intentFilter)
            // Besides the receiver, this sets up the order id, both payment dialogs and the fee
            // request whose answer arrives in onOrderLoaded or onFeeLoadFailed.
            orderId = intent.getStringExtra("orderid").toString()
            mShoukuanfangshiDialog = PaymentMethodDialog(this)
            shouqianbaDialog = QrCodeDialog(this)
            presenter.loadFeeInfo(orderId)
            // adminParams is read after loadFeeInfo is called; the code relies on it being set
            // before onOrderLoaded runs.
            adminParams = AppPrefs2.instance.elieTianqiData
        }

        inner class PaySuccessReceiver : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // A success broadcast goes straight to the receipt screen with the current
                // orderResp and finishes this screen, without the presenter call or the
                // stored-state clearing done in onPayResult.
                payType = "B"
                showMessage(intent?.getStringExtra("message_saomapay_succese").toString())
                ActivityDelayer(this@QueDingMoneyActivity).delay(2000)
                this@QueDingMoneyActivity.startActivity<BaodanActivity>("order" to orderResp.toJson())
                finish()
            }
        }
    }
