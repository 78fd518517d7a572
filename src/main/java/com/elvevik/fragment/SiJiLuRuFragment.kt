/*
 * Lets a driver enter an order for a customer: phone number, SMS code, start and end address, and
 * whether the start is a company cooperation point. It also shows a fare estimate built from an
 * AMap driving distance and a pricing rule from GuizeRepository. When the views are set up, a
 * create-order wait is opened on the server, and a three-minute countdown runs. When the countdown
 * ends, the driver can renew the wait or cancel it; cancelling finishes the host activity. The
 * start and end coordinates and the cooperation choice are shared fields, filled by the pickers,
 * the location button and the admin parameters, and read by the fare estimate and by submitOrder.
 */
package com.elvevik.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.View
import android.widget.Toast
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.DistanceResult
import com.amap.api.services.route.DistanceSearch
import com.huayanglaobindriver.R
import com.elvevik.activity.ChoseAddressActivity
import com.elvevik.activity.ElietianqiGuizeActivity
import com.elvevik.activity.StartDriverActivity
import com.elvevik.base.ui.BaseUiFragment
import com.elvevik.base.ui.TitleBar
import com.elvevik.data.procotol.BaseNoDataResp
import com.elvevik.data.procotol.BaseResp
import com.elvevik.data.procotol.ChuangjianDdReq
import com.elvevik.data.procotol.CommonConfig
import com.elvevik.data.procotol.OrderResp
import com.elvevik.data.procotol.XgmddData
import com.elvevik.api.DriverApi
import com.elvevik.api2.ApiClient
import com.elvevik.common.ApiParamsBuilder
import com.elvevik.utils.ConvertUtils
import com.elvevik.util.NetworkChecker
import com.elvevik.util.GuizeRepository
import com.elvevik.util.StringUtils
import com.elvevik.util.DialogManager
import com.elvevik.util.AppPrefs2
import com.elvevik.widgets.ConfirmDialog
import com.elvevik.widgets.TimeRunTextView
import org.jetbrains.anko.internals.AnkoInternals
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.util.ArrayList
import java.util.Calendar
import kotlin.math.ceil
import kotlinx.android.synthetic.main.fragment_sijiluru.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 司机录入
 */
class SiJiLuRuFragment() : BaseUiFragment() {

    // The order type rides in the arguments, so a fragment the system recreates keeps it.
    constructor(orderType: String) : this() {
        arguments = Bundle().apply { putString("order_leixing", orderType) }
    }

    /**
     * Read from the arguments on each access, so requireArguments throws if the fragment has none.
     * If the key is missing, the null string becomes the text "null" through toString.
     */
    val orderType: String
        get() = requireArguments().getString("order_leixing").toString()

    // 文案
    private val waitTipText = "创建订单时,将不会收到系统的其它订单，您有三分钟的创单时间"
    /**
     * Shown in tv_content in orange when the countdown stops; waitTipText replaces it in green
     * when a new wait succeeds.
     */
    private val retryTipText = "创单超时,可能会收到系统的其它订单,如需继续创单，请点击继续"

    // 起点坐标
    private var startLatitude: Double = AppPrefs2.latitude
    /**
     * Seeded from the stored location when the fragment is built. They are replaced by the
     * location button or by the start picker result.
     */
    private var startLongitude: Double = AppPrefs2.longitude

    // 终点坐标
    private var destLatitude = 0.0
    /**
     * 0.0 means no destination has been picked yet; requestRouteDistance does nothing until both
     * are non-zero.
     */
    private var destLongitude = 0.0

    // 订单请求
    private var orderRequest = ChuangjianDdReq()

    // 选中的单选按钮 id
    private var checkedRadioId = 0

    // 等待时间（秒）
    private val waitTimeSeconds = 3L * 60

    override fun initParams(bundle: Bundle?) {
        setLayout(R.layout.fragment_sijiluru)
    }

    override fun createTitleBar(): TitleBar? = null

    /**
     * The wait is opened as soon as the views exist, so the countdown starts before the form is
     * filled.
     */
    override fun initViews() {
        // 发起创单
        requestWaitForDriver()

        sb_phone.setChecked(false)
        tv_sijiluri_start.setText(AppPrefs2.address)
    }

    override fun initListener() {
        tv_dingwei.setOnClickListener {
            showLoading("请稍后")
            GlobalScope.launch {
                delay(2000)
                dismissLoading()
            }
            // The address and its coordinates are refilled from the stored values right away, and
            // the fare is estimated again. The loading indicator is only cosmetic and closes after
            // a fixed 2 seconds.
            tv_sijiluri_start.setText(AppPrefs2.address)
            startLatitude = AppPrefs2.latitude
            startLongitude = AppPrefs2.longitude
            requestRouteDistance()
        }

        // Request codes 101 and 102 tell onActivityResult whether the picked place is the start or
        // the destination.
        tv_sijiluri_start.setOnClickListener {
            val intent = Intent(activity, ChoseAddressActivity::class.java)
            intent.putExtra("title", "请选择起点")
            startActivityForResult(intent, 101)
        }

        tv_sijiluri_end.setOnClickListener {
            val intent = Intent(activity, ChoseAddressActivity::class.java)
            intent.putExtra("title", "请选择终点")
            startActivityForResult(intent, 102)
        }

        tv_getVerifyCode.setOnClickListener {
            if (StringUtils.isEmpty(et_phone.getText().toString())) {
                activity?.let { Toast.makeText(it, "手机号不能为空", Toast.LENGTH_SHORT).show() }
            } else {
                sendVerifyCode(et_phone.getText().toString())
            }
        }

        // The checks run in order, and only the first failure shows a toast; submitOrder runs only
        // when all of them pass.
        bt_sijiluru_ok.setOnClickListener {
            when {
                StringUtils.isEmpty(et_phone.getText().toString()) ->
                    activity?.let { Toast.makeText(it, "请输入客户手机号码", Toast.LENGTH_SHORT).show() }
                !StringUtils.isPhoneNumber(et_phone.getText().toString()) ->
                    activity?.let { Toast.makeText(it, "请输入11位正确手机号", Toast.LENGTH_SHORT).show() }
                StringUtils.isEmpty(tv_sijiluri_start.getText().toString()) ->
                    activity?.let { Toast.makeText(it, "请输入起点", Toast.LENGTH_SHORT).show() }
                StringUtils.isEmpty(tv_sijiluri_end.getText().toString()) ->
                    activity?.let { Toast.makeText(it, "请输入终点", Toast.LENGTH_SHORT).show() }
                // Only 0 fails here; -1, set when the cooperation choice is hidden, passes and is
                // sent as "E".
                checkedRadioId == 0 ->
                    activity?.let { Toast.makeText(it, "请选择是否公司合作点", Toast.LENGTH_SHORT).show() }
                else -> {
                    submitOrder()
                }
            }
        }

        // Keeps the field in step with the radio group, so submitOrder can map the id to a
        // cooperation code.
        group_adress.setOnCheckedChangeListener { group, _ ->
            checkedRadioId = group.getCheckedRadioButtonId()
        }

        tv_WaitTime.setTimeViewListener(object : TimeRunTextView.TimeRunListener {
            // When the three minutes run out, the countdown is hidden, the manual renew button
            // appears, and the driver is asked whether to continue.
            override fun onStop() {
                // 创单时间到
                tv_WaitTime.setVisibility(View.INVISIBLE)
                bt_jiashi.setVisibility(View.VISIBLE)
                tv_content.setText(retryTipText)
                tv_content.setTextColor(resources.getColor(R.color.orrange))
                // Confirming opens a new wait through requestWaitForDriver; cancelling calls
                // cancelOrder, which finishes the activity on success.
                DialogManager.showConfirmDialog(requireActivity(), "是否继续创单?",
                    object : ConfirmDialog.ConfirmListener {
                        override fun onConfirm() {
                            requestWaitForDriver()
                        }
                    },
                    object : ConfirmDialog.CancelListener {
                        override fun onCancel() {
                            cancelOrder()
                        }
                    })
            }

            override fun onTick(l: Long) {}
            override fun onReset() {}
            override fun onStart() {}
        })

        bt_jiashi.setOnClickListener {
            // 创单等待
            requestWaitForDriver()
        }

        tv_elietianqi.setOnClickListener {
            activity?.let { AnkoInternals.internalStartActivity(it, ElietianqiGuizeActivity::class.java, arrayOf<Pair<String, Any?>>()) }
        }

        // With the switch on, the order uses the driver's own phone number.
        sb_phone.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                et_phone.setText(AppPrefs2.driverPhone)
                // TYPE_NULL stops the soft keyboard from editing the field while the switch is on;
                // turning the switch off clears the number and restores numeric input.
                et_phone.setInputType(InputType.TYPE_NULL)
            } else {
                et_phone.setText("")
                et_phone.setInputType(InputType.TYPE_CLASS_NUMBER)
            }
        }
    }

    override fun initData(bundle: Bundle?) {
    }

    override fun loadData() {}

    override fun retry() {}

    // ===== 高德距离计算 =====

    fun requestRouteDistance() {
        // Runs after every change of start or end point. It asks for one driving distance from the
        // single origin to the destination, and writes the estimate into tv_ygfy when the result
        // arrives.
        if (destLatitude != 0.0 && destLongitude != 0.0) {
            val distanceQuery = DistanceSearch.DistanceQuery()
            val search = DistanceSearch(activity)
            val startPoint = LatLonPoint(startLatitude, startLongitude)
            val endPoint = LatLonPoint(destLatitude, destLongitude)
            val startPoints = ArrayList<LatLonPoint>()
            startPoints.add(startPoint)
            distanceQuery.setOrigins(startPoints)
            distanceQuery.setDestination(endPoint)
            distanceQuery.setType(DistanceSearch.TYPE_DRIVING_DISTANCE) // 设置测量距离的模式为驾车距离
            search.calculateRouteDistanceAsyn(distanceQuery)
            search.setDistanceSearchListener(object : DistanceSearch.OnDistanceSearchListener {
                @SuppressLint("SetTextI18n")
                override fun onDistanceSearched(distanceResult: DistanceResult?, errorCode: Int) {
                    // The rule key is the current time as hour:minute without zero padding, so
                    // 09:05 gives "9:5".
                    val calendar = Calendar.getInstance()  //获取当前时间
                    val hour = calendar.get(Calendar.HOUR_OF_DAY)  //获取小时
                    val minute = calendar.get(Calendar.MINUTE) //获取分钟
                    val item = GuizeRepository.findGuize("$hour:$minute", "I", orderType)
                    val distances = distanceResult?.getDistanceResults()
                    // The distance comes in metres and is cut to whole kilometres by integer
                    // division, so 15999 m becomes 15 km. If there is no result, tv_ygfy keeps its
                    // old text.
                    val dis: Int? = if (distanceResult != null && distances != null && distances[0] != null)
                        distances[0].getDistance().toInt() / 1000 else null
                    if (dis != null) {
                        // Beyond the rule's included mileage, each started block of addmileage km
                        // costs addfees. For example, with mileage 10, mileagecost 30, addmileage
                        // 2, addfees 5 and a 15 km trip, the gap is 5 and ceil(5 / 2) = 3, so the
                        // fare is 30 + 3 * 5 = 45. A rule without mileage (timed, or none found)
                        // estimates its starting price.
                        val gapMileage: Double = if (item.mileage.isNullOrEmpty()) 0.0 else dis.toDouble() - item.mileage!!.toDouble()
                        if (gapMileage > 0) {
                            val money: Double = item.mileagecost!!.toDouble() +
                                    ceil(gapMileage / ConvertUtils.parseDoubleOrZero(item.addmileage)) *
                                    item.addfees!!.toDouble()
                            // When the trip fits within the included mileage, only mileagecost is
                            // shown, with no distance.
                            tv_ygfy.text = "${money}元 ${dis}公里"
                        } else {
                            tv_ygfy.text = "${item.mileagecost}元"
                        }
                    }
                }
            })
        }
    }

    // ===== 创单等待 =====
    fun requestWaitForDriver() {
        // Without a network it returns silently, with no loading shown and no toast.
        if (!NetworkChecker.isNetworkAvailable(requireContext())) return
        showLoading(" 请稍后")
        // Asks the server to open a create-order wait for this driver. A 200 code starts the
        // 180-second countdown and hides the renew button; any other code shows the server
        // message.
        ApiClient.getInstanceLazy().createService(DriverApi::class.java)
            .createOrder(AppPrefs2.driverId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : Subscriber<BaseNoDataResp>() {
                override fun onCompleted() {}
                override fun onError(e: Throwable) {
                    activity?.let { Toast.makeText(it, "服务器错误", Toast.LENGTH_SHORT).show() }
                    dismissLoading()
                }

                override fun onNext(resp: BaseNoDataResp) {
                    if (resp.code == 200) {
                        tv_WaitTime.setVisibility(View.VISIBLE)
                        tv_WaitTime.startCountdownFormatted(waitTimeSeconds, "3")
                        bt_jiashi.setVisibility(View.INVISIBLE)
                        tv_content.setText(waitTipText)
                        tv_content.setTextColor(resources.getColor(R.color.project_green))
                    } else {
                        activity?.let { Toast.makeText(it, resp.msg, Toast.LENGTH_SHORT).show() }
                    }
                    // Loading is closed on both success and failure codes, and in onError.
                    dismissLoading()
                }
            })
    }

    // ===== 提交订单 =====
    fun submitOrder() {
        // Reached only after the button's checks pass; a missing network aborts without a message.
        if (!NetworkChecker.isNetworkAvailable(requireContext())) return
        showLoading("提交中 请稍后")
        orderRequest.customerTel = et_phone.getText().toString()
        orderRequest.code = et_verifycode.getText().toString()
        orderRequest.appointmentPlace = tv_sijiluri_start.getText().toString()
        orderRequest.destination = tv_sijiluri_end.getText().toString()
        orderRequest.countyid = AppPrefs2.countyId
        orderRequest.cityname = AppPrefs2.city
        orderRequest.serviceId = AppPrefs2.driverId
        orderRequest.tenantid = AppPrefs2.tenantId
        // apX and apY carry latitude and longitude as text; the destination pair follows the same
        // order.
        orderRequest.apX = startLatitude.toString()
        orderRequest.apY = startLongitude.toString()
        orderRequest.destinationX = destLatitude.toString()
        orderRequest.destinationY = destLongitude.toString()
        orderRequest.typedriving = orderType
        // rb_yes maps to "A", rb_no to "D" and the hidden choice (-1) to "E". Any other value
        // leaves cooperationpoint as it was from an earlier submission.
        when (checkedRadioId) {
            rb_yes.getId() -> orderRequest.cooperationpoint = "A"
            rb_no.getId() -> orderRequest.cooperationpoint = "D"
            -1 -> orderRequest.cooperationpoint = "E"
        }
        ApiClient.getInstanceLazy().createService(DriverApi::class.java)
            .addServiceOrder(orderRequest)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : Subscriber<BaseResp<OrderResp>>() {
                override fun onCompleted() {}
                override fun onError(e: Throwable) {
                    activity?.let { Toast.makeText(it, "服务器错误", Toast.LENGTH_SHORT).show() }
                    dismissLoading()
                }

                override fun onNext(resp: BaseResp<OrderResp>) {
                    // On 200, the returned order is saved and passed as JSON to
                    // StartDriverActivity, and this activity is closed.
                    if (resp.getCode() == 200) {
                        Log.e("SiJiLuRuFragment", resp.getData().toJson())
                        AppPrefs2.saveOrder(resp.getData())
                        activity?.let {
                            AnkoInternals.internalStartActivity(it, StartDriverActivity::class.java,
                                arrayOf<Pair<String, Any?>>("order" to resp.getData().toJson()))
                        }
                        activity?.finish()
                    } else {
                        activity?.let { Toast.makeText(it, resp.getMsg(), Toast.LENGTH_SHORT).show() }
                    }
                    dismissLoading()
                }
            })
    }

    // ===== 取消创单 =====
    fun cancelOrder() {
        // Ends the server-side wait for this driver. It is reached from the cancel button of the
        // timeout dialog.
        if (!NetworkChecker.isNetworkAvailable(requireContext())) return
        showLoading(" 请稍后")
        ApiClient.getInstanceLazy().createService(DriverApi::class.java)
            .stopOrder(AppPrefs2.driverId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : Subscriber<BaseNoDataResp>() {
                override fun onCompleted() {}
                override fun onError(e: Throwable) {
                    Toast.makeText(requireContext(), "服务器错误", Toast.LENGTH_SHORT).show()
                    dismissLoading()
                }

                override fun onNext(resp: BaseNoDataResp) {
                    // Loading closes before the code is checked, so it is gone on both paths.
                    dismissLoading()
                    if (resp.code == 200) {
                        // A successful cancel closes the whole host activity, not just this
                        // fragment.
                        requireActivity().finish()
                    } else {
                        Toast.makeText(requireActivity(), resp.msg, Toast.LENGTH_SHORT).show()
                    }
                }
            })
    }

    // ===== 加载附加参数（恶劣天气加价等）=====
    @SuppressLint("SetTextI18n")
    fun loadAdminParams() {
        // Runs on the main dispatcher, so the views can be changed right after the call returns.
        // Any exception is swallowed, and the views keep their current state.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val adminParamsResp = ApiClient.getInstanceLazy().createService(DriverApi::class.java)
                    .getAdminParams(AppPrefs2.tenantId)
                if (adminParamsResp.getCode() == 200) {
                    val param = adminParamsResp.getData()
                    // 是否显示选择
                    if (param.flagd == "A") {
                        rl_hezuodian.setVisibility(View.VISIBLE)
                        // The group reports -1 when no button is checked, and that is turned into
                        // 0, so the driver must still choose. An existing choice is kept across
                        // resumes.
                        checkedRadioId = group_adress.getCheckedRadioButtonId().coerceAtLeast(0)
                    } else if (param.flagd == "B") {
                        rl_hezuodian.setVisibility(View.GONE)
                        // -1 marks the choice as not needed, which lets validation pass and sends
                        // "E".
                        checkedRadioId = -1
                    }
                    //是否支持恶劣天气
                    if (param.paraname10 == "A") {
                        tv_elietianqi.setVisibility(View.VISIBLE)
                        // "A" labels paraname31 as a fixed surcharge in yuan, and "B" as a
                        // multiplier. Other values keep the view visible with its previous text.
                        if (param.paraname51 == "A") {
                            val fee = param.paraname31
                            tv_elietianqi.setText("恶劣天气加价（${fee}元）")
                        } else if (param.paraname51 == "B") {
                            val fee = param.paraname31
                            tv_elietianqi.setText("恶劣天气加倍（${fee}倍）")
                        }
                    } else {
                        tv_elietianqi.setVisibility(View.GONE)
                    }
                }
            } catch (e: Exception) {
                // 参数加载失败不影响主流程
            }
        }
    }

    // ===== 发送验证码 =====
    fun sendVerifyCode(phone: String) {
        // The button checks only that the field is not empty before this runs; the phone format is
        // checked only on submit.
        if (!NetworkChecker.isNetworkAvailable(requireContext())) return
        showLoading("获取中,请稍后")
        ApiClient.getInstanceLazy().createService(DriverApi::class.java)
            .sendMessage(ApiParamsBuilder.buildVerifyCodeParams(phone))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : Subscriber<BaseNoDataResp>() {
                override fun onCompleted() {}
                override fun onError(e: Throwable) {
                    activity?.let { Toast.makeText(it, "服务器错误", Toast.LENGTH_SHORT).show() }
                    dismissLoading()
                }

                override fun onNext(resp: BaseNoDataResp) {
                    if (resp.code == 200) {
                        activity?.let { Toast.makeText(it, "获取成功", Toast.LENGTH_SHORT).show() }
                        // The code button's own countdown starts only after the server accepts the
                        // request.
                        tv_getVerifyCode.startCountdown()
                    } else {
                        activity?.let { Toast.makeText(it, resp.msg, Toast.LENGTH_SHORT).show() }
                    }
                    dismissLoading()
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 2000 is handled, and other results are ignored. The extra "pointData"
        // holds a JSON XgmddData, and a missing extra or point throws.
        if (resultCode == 2000) {
            if (requestCode == 101) {
                if (data == null) return
                val responseResult = CommonConfig.fromJson(
                    data.getStringExtra("pointData")!!, XgmddData::class.java
                )
                // Replaces the start point that the location button or the stored location put
                // there, then estimates the fare again.
                startLatitude = responseResult.point!!.latitude
                startLongitude = responseResult.point!!.longitude
                tv_sijiluri_start.setText(responseResult.name)
                requestRouteDistance()
            } else if (requestCode == 102) {
                if (data == null) return
                val responseResult = CommonConfig.fromJson(
                    data.getStringExtra("pointData")!!, XgmddData::class.java
                )
                destLatitude = responseResult.point!!.latitude
                destLongitude = responseResult.point!!.longitude
                tv_sijiluri_end.setText(responseResult.name)
                requestRouteDistance()
            }
        }
    }

    /**
     * Admin parameters are fetched again on every resume, so visibility and labels follow the
     * server each time the screen returns.
     */
    override fun onResume() {
        super.onResume()
        loadAdminParams()
    }

    override fun onDestroyView() {
        // The countdown's timers are stopped while its views still exist; its onStop listener
        // changes several views and opens a dialog.
        tv_WaitTime.stopTimers()
        super.onDestroyView()
    }
}
