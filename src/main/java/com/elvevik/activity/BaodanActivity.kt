/*
 * Shows a driver report form for an order, pre-fills it from an earlier report for the same
 * customer, and submits it. onCreate parses the order JSON from the "order" intent extra, starts
 * loadFirstBaodan with its custId, and then wires the listeners. The radio-group listeners copy
 * the checked button ids into sexId and gradeId. The commit handler maps those ids to "男"/"女" and
 * "A"/"B" while building req, and submitBaodan posts req and finishes on code 200. The back key is
 * consumed, so this class offers two exits: the skip confirmation and a successful submit.
 */
package com.elvevik.activity

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast

import com.huayanglaobindriver.R
import com.elvevik.api.DriverApi
import com.elvevik.api2.ApiClient
import com.elvevik.base.ui.BaseUiActivity
import com.elvevik.common.ApiParamsBuilder
import com.elvevik.data.procotol.BaoDanReq
import com.elvevik.data.procotol.BaseNoDataResp
import com.elvevik.data.procotol.BaseResp
import com.elvevik.data.procotol.CommonConfig
import com.elvevik.data.procotol.FirstBaodanResp
import com.elvevik.data.procotol.OrderResp
import com.elvevik.util.AppPrefs2
import com.elvevik.util.DialogManager
import com.elvevik.util.NetworkChecker
import com.elvevik.util.StringUtils
import com.elvevik.utils.ConvertUtils
import com.elvevik.widgets.ConfirmDialog

import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class BaodanActivity : BaseUiActivity() {
    /**
     * Built anew on each commit click and read by submitBaodan; being lateinit, it throws if
     * submitBaodan runs before the first click has assigned it.
     */
    lateinit var req: BaoDanReq
    lateinit var orderResp: OrderResp
    /**
     * Hold the checked RadioButton view id, not a position; a value that matches neither button
     * leaves req.sex or req.automobilegrade unassigned.
     */
    var sexId: Int = 0
    var gradeId: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_baodan)
        titleBar?.setTitle("司机报单")
        titleBar?.getbt_back()?.visibility = View.GONE
        titleBar?.getbt_right()?.visibility = View.VISIBLE
        titleBar?.getbt_right()?.text = "跳过"
        // toString() on a missing extra yields the text "null", so fromJson always receives a
        // non-null String.
        orderResp = CommonConfig.fromJson(this.intent.getStringExtra("order").toString(), OrderResp::class.java)
        loadFirstBaodan(ConvertUtils.toNonEmptyString(orderResp.custId))
        initListeners()
    }

    private fun initListeners() {
        titleBar?.getbt_right()?.setOnClickListener {
            DialogManager.showConfirmDialog(this@BaodanActivity, "确定跳过?", object : ConfirmDialog.ConfirmListener {
                override
                fun onConfirm() {
                    finish()
                }
            })
        }
        // loadFirstBaodan's callback calls check() on these groups, which fires these listeners,
        // so pre-filled choices reach gradeId and sexId without a user tap.
        findViewById<RadioGroup>(R.id.group_dangwei).setOnCheckedChangeListener { group, checkedId ->
            gradeId = group.checkedRadioButtonId
        }
        findViewById<RadioGroup>(R.id.group_sex).setOnCheckedChangeListener { group, checkedId ->
            sexId = group.checkedRadioButtonId
        }

        findViewById<Button>(R.id.bt_baodan_commit).setOnClickListener {
            val etBaodanClpp = findViewById<EditText>(R.id.et_baodan_clpp)
            // The brand is the only required field; mileage, plate and remarks are sent even when
            // empty.
            if (StringUtils.isEmpty(etBaodanClpp.text.toString())) {
                Toast.makeText(this@BaodanActivity, "请输入车辆品牌", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            req = BaoDanReq()
            // Comparing against the buttons' ids turns the stored id into the text value the
            // request carries, e.g. the rb_bd_nan id gives "男".
            if (sexId == findViewById<RadioButton>(R.id.rb_bd_nan).id) {
                req.sex = "男"
            } else if (sexId == findViewById<RadioButton>(R.id.rb_bd_nv).id) {
                req.sex = "女"
            }

            if (gradeId == findViewById<RadioButton>(R.id.rb_zidong).id) {
                req.automobilegrade = "A"
            } else if (gradeId == findViewById<RadioButton>(R.id.rb_shoudong).id) {
                req.automobilegrade = "B"
            }
            // Driver and tenant ids come from stored preferences rather than the form, so they
            // must be saved before this screen opens.
            req.serviceid = AppPrefs2.driverId
            req.orderid = orderResp.id
            req.ismileage = findViewById<EditText>(R.id.et_baodan_xsgl).text.toString()
            req.asutomobilebrand = etBaodanClpp.text.toString()
            req.licenseplate = findViewById<EditText>(R.id.et_baodan_clh).text.toString()
            req.tenantid = AppPrefs2.tenantId
            req.remarks = findViewById<EditText>(R.id.et_baodan_clbz).text.toString()
            submitBaodan()
        }
    }

    fun submitBaodan() {
        // Without a connection it returns before the loading dialog is shown, so no dialog is left
        // to dismiss.
        if (!NetworkChecker.checkNetworkConnected(this@BaodanActivity)) {
            return
        }
        showLoadingDialog("提交中 请稍后")
        val driverApi = ApiClient.instance.createService(DriverApi::class.java)
        // subscribeOn(io) runs the request off the main thread, and observeOn(mainThread) delivers
        // the callbacks where views and finish() may be touched.
        driverApi.submitDriverDf(req)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Subscriber<BaseNoDataResp>() {

                    // A failed request only closes the dialog, leaving the filled form in place
                    // for another attempt.
                    override fun onError(e: Throwable?) {
                        dismissLoading()
                    }

                    override fun onNext(resp: BaseNoDataResp?) {
                        if (resp != null) {
                            // Any code other than 200 keeps the screen open and shows no message.
                            if (resp.code == 200) {
                                finish()
                                Toast.makeText(this@BaodanActivity, "操作成功", Toast.LENGTH_SHORT).show()
                            }
                        }
                        dismissLoading()
                    }

                    override fun onCompleted() {
                    }

                })
    }

    /**
     * 加载已有报单信息并回填表单
     */
    fun loadFirstBaodan(custId: String) {
        // Started from onCreate before initListeners, but the callbacks are posted to the main
        // thread after onCreate returns, so the radio listeners exist when check() runs.
        if (!NetworkChecker.checkNetworkConnected(this@BaodanActivity)) {
            return
        }
        showLoadingDialog("请稍后")
        ApiClient.instance.createService(DriverApi::class.java)
                .getFirstBaodan(ApiParamsBuilder.buildCustomerParams(custId))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Subscriber<BaseResp<FirstBaodanResp>>() {

                    override fun onError(e: Throwable?) {
                        dismissLoading()
                    }

                    override fun onNext(resp: BaseResp<FirstBaodanResp>?) {
                        if (resp != null) {
                            // A num above zero marks an earlier report to copy from; with 0 the
                            // form stays blank.
                            if (resp.code == 200 && resp.data.num > 0) {
                                // Grade values other than "A" or "B" leave the group unchecked,
                                // and gradeId keeps its previous value.
                                if (resp.data.automobilegrade == "A") {
                                    findViewById<RadioGroup>(R.id.group_dangwei).check(findViewById<RadioButton>(R.id.rb_zidong).id)
                                } else if (resp.data.automobilegrade == "B") {
                                    findViewById<RadioGroup>(R.id.group_dangwei).check(findViewById<RadioButton>(R.id.rb_shoudong).id)
                                }

                                if (resp.data.sex == "男") {
                                    findViewById<RadioGroup>(R.id.group_sex).check(findViewById<RadioButton>(R.id.rb_bd_nan).id)
                                } else if (resp.data.sex == "女") {
                                    findViewById<RadioGroup>(R.id.group_sex).check(findViewById<RadioButton>(R.id.rb_bd_nv).id)
                                }
                                findViewById<EditText>(R.id.et_baodan_clpp).setText(resp.data.asutomobilebrand)
                                findViewById<EditText>(R.id.et_baodan_clh).setText(resp.data.licenseplate)
                                findViewById<EditText>(R.id.et_baodan_xsgl).setText(resp.data.ismileage)
                                findViewById<EditText>(R.id.et_baodan_clbz).setText(resp.data.remarks)
                            }
                        }
                        dismissLoading()
                    }

                    override fun onCompleted() {
                    }

                })
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {

        // Returning true consumes the back key, so the activity is not finished by it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }

        return super.onKeyDown(keyCode, event)
    }
}
