/*
 * Main screen for a driver. It shows whether the driver is listening for orders, the current
 * address, earnings and announcements, and it opens the other feature pages. Data arrives by two
 * routes: presenter results come back through the HomeView overrides, and three inner broadcast
 * receivers deliver pushed orders, address updates and driver-state changes. Two string fields,
 * state and workingState, are shared by both routes, and together they decide which buttons,
 * labels and next pages are shown. onCreate must create the presenter and adapter before requests
 * and listeners use them. onDestroy unregisters every receiver and stops the background services.
 */
package com.elvevik.activity

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.elvevik.R
import com.elvevik.adapter.BaseRecyclerViewAdapter
import com.elvevik.adapter.ShouyeGonggaoAdapter
import com.elvevik.base.ui.BaseMvpActivity
import com.elvevik.base.ui.TitleBar
import com.elvevik.data.procotol.AdminParamsResp
import com.elvevik.data.procotol.BaseResp
import com.elvevik.data.procotol.CommonConfig
import com.elvevik.data.procotol.GonggaoResp
import com.elvevik.data.procotol.GonggaolistItemResp
import com.elvevik.data.procotol.InSpectDriverResp
import com.elvevik.data.procotol.MsgDriverStateResp
import com.elvevik.data.procotol.OrderResp
import com.elvevik.data.procotol.ShouYeResp
import com.elvevik.data.procotol.getVersionResp
import com.elvevik.common.AppConfig
import com.elvevik.home.presenter.HomePresenter
import com.elvevik.home.presenter.HomeView
import com.elvevik.im.MyWebSocketClientService
import com.elvevik.service.SendAdreeService
import com.elvevik.service.ServiceStatus
import com.elvevik.utils.ConvertUtils
import com.elvevik.utils.ViewUtils
import com.elvevik.util.AppPrefs2
import com.elvevik.util.AppUpdater
import com.elvevik.util.AppVersionUtil
import com.elvevik.util.DateUtils
import com.elvevik.util.DialogManager
import com.elvevik.util.GuizeRepository
import com.elvevik.util.StringUtils
import com.elvevik.util.ToastHelper
import com.elvevik.widgets.ConfirmDialog
import com.elvevik.widgets.DiffuseView

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.jetbrains.anko.internals.AnkoInternals

import kotlin.system.exitProcess

// 首页：听单状态、定位地址、公告列表及各功能入口
class MainActivity : BaseMvpActivity<HomePresenter>(), HomeView {
    /**
     * Time in milliseconds of the last back press while resting, used for the double-press exit in
     * onKeyDown. Starting at 0 means the first press always gives the hint rather than exiting.
     */
    private var lastBackPressTime: Long = 0
    /**
     * These three lateinit receivers are assigned only in registerReceivers and released in
     * onDestroy.
     */
    lateinit var locationReceiver: BroadcastReceiver
    lateinit var messageReceiver: MessageReceiver
    lateinit var driverStateReceiver: DriverStateReceiver
    /**
     * Created in initViews, which must run before bindListeners, because bindListeners attaches
     * the item click listener to this adapter.
     */
    private lateinit var gonggaoAdapter: ShouyeGonggaoAdapter
    /**
     * Replaced as a whole on each successful announcement load, never appended to.
     */
    private var gonggaoList: List<GonggaolistItemResp> = mutableListOf()
    /**
     * Formatted listening duration filled in by showHomeData. It stays empty until the first home
     * data arrives, and it is what TingdanReportActivity receives as "todaytime".
     */
    private var tingdanTime = ""
    /**
     * Raw "day" string from the home data, kept unparsed and passed to the income report as
     * "todayMoney".
     */
    private var todayMoney = ""

    // 司机状态（由推送下发），决定订单跳转的页面
    private var state = "A"
    // 听单状态：A 听单中，B 休息中，C/E 服务中
    private var workingState = "B"

    override fun isRegisterEvents(): Boolean = true

    override fun createTitleBar(): TitleBar? = null

    /**
     * Builds the presenter and attaches this activity as its view before any request is made. The
     * address label starts with the stored address and is replaced later by LocationReceiver.
     */
    fun initViews() {
        presenter = HomePresenter()
        presenter.setView(this)
        findViewById<TextView>(R.id.tv_adress).text = AppPrefs2.instance.getAddress()
        val linearLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_gonggao).layoutManager = linearLayoutManager
        gonggaoAdapter = ShouyeGonggaoAdapter(this)
        findViewById<RecyclerView>(R.id.recycler_gonggao).adapter = gonggaoAdapter
    }

    /**
     * The order matters: views must exist before findViewById, the presenter must exist before
     * initData, and every receiver must be registered so that onDestroy can unregister it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        initViews()
        initData()
        registerReceivers()
        startSendService()
        bindListeners()
    }

    /**
     * Only fires requests. Each answer is handled later in a HomeView override, such as
     * onGonggaoLoaded or showHomeData, not here.
     */
    private fun initData() {
        //获取平台配置
        presenter.loadAnnouncements()
        presenter.loadHomeContent(AppPrefs2.instance.getDriverId())
        // 电子围栏点位
        presenter.loadWeilanPoints()
        //启动推送服务
        presenter.startPushService(this)
    }
    /**
     * Wires every click target on the screen. Most targets open a page, while the listening
     * controls go through the presenter and workingState.
     */
    private fun bindListeners() {
        findViewById<Button>(R.id.bt_xiaoxi).setOnClickListener {
            // 后台接收消息设置（WebView）
            AnkoInternals.internalStartActivity(
                this,
                WebViewActivity::class.java,
                arrayOf(
                    "webUrl" to AppConfig.getAdminUrl(),
                    "webtitle" to "后台接收消息设置"
                )
            )
        }
        findViewById<Button>(R.id.bt_quanxianjiance).setOnClickListener {
            // 权限检测
            AnkoInternals.internalStartActivity(
                this,
                QuanxianjianceActivity::class.java,
                arrayOf()
            )
        }
        // The clicked announcement is serialized to JSON and handed to the detail page under the
        // key "GonggaolistItemResp".
        gonggaoAdapter.setListener(object : BaseRecyclerViewAdapter.OnItemClickListener<GonggaolistItemResp> {
            override fun onItemClick(item: GonggaolistItemResp, position: Int) {
                // 公告详情
                AnkoInternals.internalStartActivity(
                    this@MainActivity,
                    GonggaoContentActivity::class.java,
                    arrayOf(
                        "GonggaolistItemResp" to item.toJson()
                    )
                )
            }

        })
        // The layout is used only for pull-to-refresh, so load-more is switched off.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        // A pull refreshes the rules, admin params, home figures and announcements. The indicator
        // is closed straight after the requests are issued, not from their results, so it stops
        // whether or not they succeed.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(OnRefreshListener {
            GuizeRepository.instance.refreshAll()
            this.presenter.loadAdminParams()
            this.presenter.loadHomeContent(AppPrefs2.instance.getDriverId())
            this.presenter.loadAnnouncements()
            ViewUtils.finishRefreshAndLoadMore(findViewById<SmartRefreshLayout>(R.id.refreshLayout))
        })
        findViewById<TextView>(R.id.tv_elietianqi).setOnClickListener {
            // 恶劣天气规则
            AnkoInternals.internalStartActivity(this, ElietianqiGuizeActivity::class.java, arrayOf())
        }
        findViewById<Button>(R.id.bt_gongzuozheng).setOnClickListener {
            // 工作证
            AnkoInternals.internalStartActivity(this, GongzuoZhengActivity::class.java, arrayOf())
        }
        // The stop request is sent only after confirmation. The screen itself switches to resting
        // in onOffDuty, not here.
        findViewById<LinearLayout>(R.id.ll_tingzhi).setOnClickListener {
            DialogManager.instance.showLoadingDialog(
                this,
                "停止听单将不会收到系统的订单，确认停止?",
                object : ConfirmDialog.ConfirmListener {
                    override fun onConfirm() {
                        // 确认后停止听单
                        presenter.stopListening()
                    }
                }
            )
        }

        // Starting goes through the presenter's location permission request. The UI changes to
        // listening only when onStartWork is called.
        findViewById<LinearLayout>(R.id.ll_kaishitingdan).setOnClickListener {
            // 开始听单
            presenter.requestLocationPermission(this)
        }
        // Creating an order depends on workingState. "A" must confirm first, "B", "C" and "E" get
        // a toast, and any other value falls through the when with no feedback at all.
        findViewById<LinearLayout>(R.id.ll_chuangdan).setOnClickListener {
            when (workingState) {
                "A" -> DialogManager.instance.showLoadingDialog(
                    this,
                    "创建订单时将不会收到系统的其它订单，确认继续创单",
                    object : ConfirmDialog.ConfirmListener {
                        override fun onConfirm() {
                            // 确认后进入创单选择页
                            AnkoInternals.internalStartActivity(
                                this@MainActivity,
                                AddOrderChoseActivity::class.java,
                                arrayOf()
                            )
                        }
                    })

                "B" -> Toast.makeText(this, "请先上线听单", Toast.LENGTH_SHORT).show()
                "E" -> Toast.makeText(this, "正在服务中，请先结束服务", Toast.LENGTH_SHORT)
                    .show()

                "C" -> Toast.makeText(this, "正在服务中，请先结束服务", Toast.LENGTH_SHORT)
                    .show()
            }
        }

        findViewById<RelativeLayout>(R.id.rl_fjzy).setOnClickListener {
            // 附近站油
            AnkoInternals.internalStartActivity(this, NewFujinZhanyouActivity::class.java, arrayOf())
        }

        findViewById<ImageView>(R.id.iv_personal).setOnClickListener {
            // 个人中心
            AnkoInternals.internalStartActivity(this, MeActivity::class.java, arrayOf())
        }

        // This month entry and the day entry below open the same report page with the same
        // todayMoney extra.
        findViewById<FrameLayout>(R.id.rl_benyue).setOnClickListener {
            // 收入报表（本月入口）
            AnkoInternals.internalStartActivity(
                this,
                ShouRuBaobiaoActivity::class.java,
                arrayOf(
                    "todayMoney" to getTodayMoney()
                )
            )
        }
        findViewById<RelativeLayout>(R.id.rl_daymoney).setOnClickListener {
            // 收入报表（当日入口）
            AnkoInternals.internalStartActivity(
                this,
                ShouRuBaobiaoActivity::class.java,
                arrayOf(
                    "todayMoney" to getTodayMoney()
                )
            )
        }
        findViewById<RelativeLayout>(R.id.rl_dayorder).setOnClickListener {
            // 订单管理
            AnkoInternals.internalStartActivity(
                this,
                OrderAdminActivity::class.java,
                arrayOf()
            )
        }

        findViewById<RelativeLayout>(R.id.rl_pingjia).setOnClickListener {
            // 我的评价
            AnkoInternals.internalStartActivity(
                this,
                PingJiaActivity::class.java,
                arrayOf()
            )
        }

        findViewById<ImageView>(R.id.iv_main_share).setOnClickListener {
            // 分享页
            AnkoInternals.internalStartActivity(
                this,
                MainShareActivity::class.java,
                arrayOf()
            )
        }

        findViewById<RelativeLayout>(R.id.rl_tingdanTime).setOnClickListener {
            // 听单时长统计，todaytime=今日听单时长
            AnkoInternals.internalStartActivity(
                this,
                TingdanReportActivity::class.java,
                arrayOf(
                    "todaytime" to getTingdanTime(),
                )
            )
        }

    }

    /**
     * Each receiver is an inner class, so it can read and write the activity's fields and views
     * directly. Each one listens for exactly one action string.
     */
    private fun registerReceivers() {
        //接收新订单广播
        messageReceiver = MessageReceiver()
        val messageReceiverIntentFilter = IntentFilter("com.zhanyou.servicecallback.content.order")
        // Registered without flags, as the app's target (API 29) needs. All three must be
        // registered here, because onDestroy unregisters each lateinit field and would throw if
        // one had never been set.
        registerReceiver(
            messageReceiver,
            messageReceiverIntentFilter
        )
        //接收定位广播
        locationReceiver = LocationReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction("location.adress")
        registerReceiver(
            locationReceiver,
            intentFilter
        )
        // 接收司机状态改变
        driverStateReceiver = DriverStateReceiver()
        val stateIntentFilter = IntentFilter()
        stateIntentFilter.addAction("com.zhanyou.servicecallback.content.state")
        registerReceiver(
            driverStateReceiver,
            stateIntentFilter
        )
    }

        /**
         * From Android 8.0 (API 26) a service must be started with startForegroundService. The
         * platform then requires that service to call startForeground shortly afterwards, or it is
         * stopped.
         */
        private fun startSendService() {
        //开启定位服务
        val toSendService = Intent(this, SendAdreeService::class.java)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(toSendService)
        } else {
            startService(toSendService)
        }
    }
    /**
     * The pushed state always overwrites state, and keeps the old value when the field is null.
     * The view is redrawn only when workingstate differs. For example, with "B" held and a message
     * carrying "A", workingState becomes "A" and the listening UI appears. A null workingstate
     * also counts as different, but it keeps the old value and only redraws the same view.
     */
    inner class DriverStateReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing extra is a null String, which toString turns into the text "null" before
            // parsing.
            val stateJson = intent.getStringExtra("driver_state")
            val msgDrvierState= CommonConfig.fromJson(
                stateJson.toString(),
                MsgDriverStateResp::class.java
            )
            // 推送消息驱动司机状态变化
            setState(msgDrvierState.state ?: state)
            if(getWorkingState()!=msgDrvierState.workingstate){
                setWorkingState(msgDrvierState.workingstate ?: workingState)
                updateTingdanView()
            }
        }
    }

    /**
     * The pushed order is always saved first. orderSource "H" goes straight to StartDriverActivity
     * with the current state. Any other source shows a toast, then opens the grab page when the
     * app is in the foreground, or only sets the stored pause flag when it is not.
     */
    inner class MessageReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            val orderJson = intent.getStringExtra("message_new_order")
            val orderResp = CommonConfig.fromJson(orderJson.toString(), OrderResp::class.java)
            // 收到新订单
            AppPrefs2.instance.saveOrder(orderResp)
            if (orderResp.orderSource != "H") {
                ToastHelper.instance.show(this@MainActivity, "您有新的订单请及时接单")
                if (ServiceStatus.ScreenState.isForeground()) {
                    // 进入抢单页，intentType=0 表示广播收到的新订单
                    AnkoInternals.internalStartActivity(
                        this@MainActivity,
                        QiangDanActivity::class.java,
                        arrayOf(
                            "order" to orderResp.toJson(),
                            "intentType" to 0
                        )
                    )
                } else {
                    // No page is opened in the background. The pending order is recorded only
                    // through this flag and the order saved above.
                    AppPrefs2.instance.setPauseOrder(true)
                }

            } else {
                // orderSource=H 的订单直接进入开始接单页
                AnkoInternals.internalStartActivity(
                    this@MainActivity,
                    StartDriverActivity::class.java,
                    arrayOf(
                        "order" to orderResp.toJson(),
                        "state" to getState(),
                    )
                )
            }

        }
    }

    // 设置和获取司机状态
    fun setState(state: String) {
        this.state = state
    }

    fun setWorkingState(state: String) {
        this.workingState = state
    }

    fun getState(): String {
        return this.state
    }

    /**
     * Only result code 2 for request 666 is handled, and 666 is the photo upload started in
     * onInspectResult. That page must return an Intent, because data is dereferenced with !!. An
     * "isPostSuccese" of 1 starts listening, and any other value, including a missing one (default
     * 0), shows the failure toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            2 -> when (requestCode) {
                666 -> if (data!!.getIntExtra(
                        "isPostSuccese",
                        0
                    ) == 1
                ) presenter.startListening() else Toast.makeText(
                    this,
                    "上传失败",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * An empty or missing address is ignored, so the label keeps the last known address instead of
     * going blank.
     */
    inner class LocationReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "location.adress") {
                if (!StringUtils.isEmpty(intent.getStringExtra("adress"))) findViewById<TextView>(R.id.tv_adress).text = intent.getStringExtra("adress")
            }
        }
    }

    /**
     * A non-200 code leaves the current list untouched. A 200 reply with a null list clears the
     * adapter, because orEmpty yields an empty list.
     */
    override fun onGonggaoLoaded(resp: BaseResp<GonggaoResp>) {
        if (resp.code == 200) {
            gonggaoList = resp.data.lista.orEmpty()
            gonggaoAdapter.setItems(gonggaoList)
        }
    }

    /**
     * Each resume also reloads the rules, checks the version, and refreshes the admin params and
     * announcements, all before super.onResume.
     */
    override fun onResume() {
        // 延迟 3 秒后恢复接客中的订单
        GlobalScope.launch {
            delay(3000L)
            // GlobalScope runs the 3000 ms delay off the main thread, so the UI work is posted
            // back with runOnUiThread. A new delayed check is launched on every resume; a screen
            // destroyed meanwhile skips it.
            runOnUiThread { if (!isDestroyed) resumeWaitingOrder() }
        }
        GuizeRepository.instance.refreshAll()
        presenter.checkVersion()
        presenter.loadAdminParams()
        presenter.loadAnnouncements()
        super.onResume()
    }

    override fun onDestroy() {
        // Leaving this screen stops both the push and location services, not only the receivers.
        stopServices()
        unregisterReceiver(locationReceiver)
        unregisterReceiver(messageReceiver)
        unregisterReceiver(driverStateReceiver)
        super.onDestroy()
    }

    /**
     * 停止推送服务和定位服务
     */
    fun stopServices() {
        // Both services are stopped by explicit Intents. This is used both on destroy and on the
        // double-back exit.
        stopService(Intent(this, MyWebSocketClientService::class.java))
        stopService(Intent(this, SendAdreeService::class.java))
    }

    /**
     * 停止听单
     */
    override fun onOffDuty() {
        // Sets the resting state directly and draws the same view as the resting branch of
        // updateTingdanView, but without that branch's check on state.
        workingState = "B"
        showMessage("下班啦，祝您生活愉快")
        findViewById<LinearLayout>(R.id.ll_kaishitingdan).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_tingzhi).visibility = View.GONE
        findViewById<TextView>(R.id.tv_isTingdan).text = "休息中"
        findViewById<TextView>(R.id.tv_isTingdan).setTextColor(
            resources.getColor(R.color.amap_navi_color_forbidden_yellow_subtitle)
        )
        findViewById<DiffuseView>(R.id.diffuseView).visibility = View.GONE
        findViewById<DiffuseView>(R.id.diffuseView).stop()
    }

    /**
     * 开始听单
     */
    override fun onStartWork() {
        // Sets listening directly and draws the same view as the "A" branch of updateTingdanView.
        workingState = "A"
        showMessage("开始接单啦")
        findViewById<LinearLayout>(R.id.ll_kaishitingdan).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_tingzhi).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_isTingdan).text = "听单中"
        findViewById<TextView>(R.id.tv_isTingdan).setTextColor(
            resources.getColor(R.color.white)
        )
        findViewById<DiffuseView>(R.id.diffuseView).visibility = View.VISIBLE
        findViewById<DiffuseView>(R.id.diffuseView).start()
    }

    /**
     * 按听单状态刷新界面
     */
    private fun updateTingdanView() {
        // Only two cases change the view. "A" shows listening, and "B" shows resting unless state
        // is also "B". Every other case, including "C", "E", or "B" with state "B", leaves the
        // current UI as it is.
        if (workingState == "A") {
            findViewById<LinearLayout>(R.id.ll_kaishitingdan).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_tingzhi).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_isTingdan).text = "听单中"
            findViewById<TextView>(R.id.tv_isTingdan).setTextColor(
                resources.getColor(R.color.white)
            )
            findViewById<DiffuseView>(R.id.diffuseView).visibility = View.VISIBLE
            findViewById<DiffuseView>(R.id.diffuseView).start()
        } else if (workingState == "B" && state != "B") {
            findViewById<LinearLayout>(R.id.ll_kaishitingdan).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_tingzhi).visibility = View.GONE
            findViewById<TextView>(R.id.tv_isTingdan).text = "休息中"
            findViewById<TextView>(R.id.tv_isTingdan).setTextColor(
                resources.getColor(R.color.amap_navi_color_forbidden_yellow_subtitle)
            )
            findViewById<DiffuseView>(R.id.diffuseView).visibility = View.GONE
            findViewById<DiffuseView>(R.id.diffuseView).stop()
        }
    }

    /**
     * 根据司机状态跳转页面
     */
    override fun onOrderResult(resp: OrderResp) {
        // The order is saved before routing, and then state, not workingState, picks the page. For
        // example, state "F" with orderSource "K" opens DingzhiStartDriverActivity, and state "C"
        // opens JieDanActivity with only the order. A state not listed here, such as "A", opens
        // nothing.
        AppPrefs2.instance.saveOrder(resp)
        when (state) {
            "B" -> {
                if (resp.orderSource != "H") {
                    // 接口返回的订单进入抢单页，intentType=2
                    AnkoInternals.internalStartActivity(
                        this,
                        QiangDanActivity::class.java,
                        arrayOf(
                            "order" to resp.toJson(),
                            "intentType" to 2
                        )
                    )
                } else {
                    // orderSource=H 的订单进入开始接单页
                    AnkoInternals.internalStartActivity(
                        this,
                        StartDriverActivity::class.java,
                        arrayOf(
                            "order" to resp.toJson(),
                            "state" to getState(),
                        )
                    )
                }

            }
            "F", "G", "M", "N" -> {
                if (resp.orderSource != "K") {
                    AnkoInternals.internalStartActivity(
                        this,
                        StartDriverActivity::class.java,
                        arrayOf(
                            "order" to resp.toJson(),
                            "state" to getState(),
                        )
                    )
                } else {
                    AnkoInternals.internalStartActivity(
                        this,
                        DingzhiStartDriverActivity::class.java,
                        arrayOf(
                            "order" to resp.toJson(),
                            "state" to getState(),
                        )
                    )
                }
            }
            "C" -> {
                AnkoInternals.internalStartActivity(
                    this,
                    JieDanActivity::class.java,
                    arrayOf(
                        "order" to resp.toJson(),
                    )
                )
            }
            "E" -> {
                AnkoInternals.internalStartActivity(
                    this,
                    WaitCustomerActivity::class.java,
                    arrayOf(
                        "order" to resp.toJson(),
                        "state" to getState(),
                    )
                )
            }
            "K" -> {
                // This branch passes only the order id under "orderid", not the serialized order.
                AnkoInternals.internalStartActivity(
                    this,
                    QueDingMoneyActivity::class.java,
                    arrayOf(
                        "orderid" to resp.id,
                        "state" to getState(),
                    )
                )
            }
            "H" -> {
                AnkoInternals.internalStartActivity(
                    this,
                    WaitCustomerActivity::class.java,
                    arrayOf(
                        "order" to resp.toJson(),
                        "state" to getState(),
                    )
                )
            }

        }
    }

    fun resumeWaitingOrder() {
        // Acts only while workingState is "E" and a stored order id exists. It then asks the
        // presenter to load that order, and otherwise does nothing.
        if (workingState != "E") return
        if (!StringUtils.isEmpty(AppPrefs2.instance.getOrderId())) presenter.loadOrder(AppPrefs2.instance.getOrderId())
    }

    fun getTodayMoney(): String {
        return todayMoney
    }

    /**
     * 获取听单时间
     */
    fun getTingdanTime(): String {
        return tingdanTime
    }

    fun getWorkingState(): String {
        return workingState
    }

    override fun onInspectResult(resp: InSpectDriverResp) {
        // A null or empty flag becomes a non-matching string and lands in the error toast. "N"
        // opens the photo upload with request code 666, which onActivityResult handles.
        when (ConvertUtils.toNonEmptyString(resp.flag)) {
            "Y" -> presenter.startListening()
            "N" -> startActivityForResult(
                Intent(
                    this,
                    PostJobPhotoActivity::class.java
                ), 666
            )
            else -> Toast.makeText(this, "系统错误:flag为空", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * A back press while not resting only warns. While resting, two presses within 2000 ms stop
     * the services, finish and kill the process. For example, presses at 10000 and 11500 exit, but
     * a second press at 12500 (2500 ms later) only shows the hint again and becomes the new
     * reference time. For the back key, super is skipped and false is returned.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (workingState != "B") {
                Toast.makeText(this, "听单中,请勿退出", Toast.LENGTH_SHORT).show()
            } else {
                val currentTime = System.currentTimeMillis()
                if (currentTime - lastBackPressTime <= 2000) {
                    stopServices()
                    finish()
                    exitProcess(0)
                } else {
                    Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show()
                    lastBackPressTime = currentTime
                }
            }
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * The money and score fields go through parseDoubleOrZero, so a missing or non-numeric value
     * shows "0.0", and "12" shows "12.0". num is shown as received. daytime is parsed as a Long
     * before formatting.
     */
    @SuppressLint("SetTextI18n")
    override fun showHomeData(resp: ShouYeResp) {
        findViewById<TextView>(R.id.tv_month).text = ConvertUtils.parseDoubleOrZero(resp.moath).toString()
        findViewById<TextView>(R.id.tv_day).text = ConvertUtils.parseDoubleOrZero(resp.day).toString()
        findViewById<TextView>(R.id.tv_day_order).text = resp.num
        findViewById<TextView>(R.id.tv_fenshu).text = ConvertUtils.parseDoubleOrZero(resp.score).toString()
        tingdanTime = DateUtils.instance.formatDuration(ConvertUtils.parseLongOrZero(resp.daytime))
        findViewById<TextView>(R.id.tv_tingdan_time).text = tingdanTime
        todayMoney = resp.day ?: ""
    }

    /**
     * data.version must be a plain integer string, because Integer.parseInt throws
     * NumberFormatException on anything else. An update starts only when it is strictly greater
     * than the installed version code.
     */
    override fun onVersionResult(resp: BaseResp<getVersionResp>) {
        if (resp.code == 200) {
            //判断版本
            if (Integer.parseInt(resp.data.version) >
                AppVersionUtil.instance.getVersionCode(this)
            ) {
                AppUpdater.helper.startUpdate(resp.data, this)
            }
        } else {
            Toast.makeText(this, resp.msg, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Every parameter is stored before the weather label is touched. When paraname10 is "A" but
     * paraname51 is neither "A" nor "B", the label is made visible with its previous text. For
     * example, with paraname51 "A" and paraname31 "5", the text ends in "每单加价（5元）".
     */
    @SuppressLint("SetTextI18n")
    override fun onAdminParamsResult(resp: AdminParamsResp) {
        // 保存后台参数
        AppPrefs2.instance.setAdminParams(resp)
        AppPrefs2.instance.setParam43(resp.paraname43)
        AppPrefs2.instance.setTypeList(resp.paraname46)
        AppPrefs2.instance.setIsShouxian(resp.flagsjsx)
        // 电子围栏
        AppPrefs2.instance.setElecFence(resp.elecFence)
        AppPrefs2.instance.setTel(resp.tel.toString())

        // paraname10=A 时显示恶劣天气提示，paraname51 决定加价（A）或加倍（B）
        if (resp.paraname10 == "A") {
            findViewById<TextView>(R.id.tv_elietianqi).visibility = View.VISIBLE
            val paraname51 = resp.paraname51
            when (paraname51) {
                "A" -> {
                    findViewById<TextView>(R.id.tv_elietianqi).text =
                        ("当前系统开启恶劣天气加价 每单加价（" + resp.paraname31 + "元）")
                }
                "B" -> {
                    findViewById<TextView>(R.id.tv_elietianqi).text =
                        "当前系统开启恶劣天气加倍（" + resp.paraname31 + "倍）"
                }
            }
        } else {
            findViewById<TextView>(R.id.tv_elietianqi).visibility = View.GONE
        }
    }
}
