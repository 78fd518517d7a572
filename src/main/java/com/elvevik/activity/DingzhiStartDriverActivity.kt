/*
 * Runs the in-service screen of an order, handing tracking, polling and finishing to
 * TrackPresenter and receiving its callbacks through DriverOrderView. initData runs before the
 * listeners are set because it creates the presenter and parses the order from the intent's JSON.
 * The start button asks the presenter to begin tracking, onServiceStarted swaps the start panel
 * for the card view and starts the service, and startTimer polls from the service start time.
 * Releasing the slide control asks for confirmation before finishing the order, and onDestroy
 * stops both polling and the service.
 */
package com.elvevik.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.amap.api.track.query.model.DistanceResponse
import com.elvevik.R
import com.elvevik.base.ui.BaseMvpActivity
import com.elvevik.data.procotol.CommonConfig
import com.elvevik.data.procotol.OrderResp
import com.elvevik.tracking.DriverOrderView
import com.elvevik.tracking.TrackPresenter
import com.elvevik.util.DateUtils
import com.elvevik.util.DialogManager
import com.elvevik.util.StringUtils
import com.elvevik.utils.ConvertUtils
import com.elvevik.widgets.ConfirmDialog
import com.elvevik.widgets.RightSlideViewDraagHelper

class DingzhiStartDriverActivity : BaseMvpActivity<TrackPresenter>(), DriverOrderView {
  private var state = ""
  private lateinit var orderResp: OrderResp
  /**
   * Epoch milliseconds used as the polling base.
   */
  private var startTime: Long = 0
  private var distanceKm = 0.0

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(com.huayanglaobindriver.R.layout.activity_dingzhistartdriver)
    titleBar?.setTitle("服务中")
    initData()
    initListeners()
  }

  private fun initListeners() {
    findViewById<View>(R.id.bt_beginStartDriver).setOnClickListener { presenter.startTrackForOrder(orderResp) }
    findViewById<RightSlideViewDraagHelper>(R.id.sdh_slideview).setOnReleasedListener(object : RightSlideViewDraagHelper.OnReleasedListener {
      override fun onReleased() {
        DialogManager.showLoadingDialog(this@DingzhiStartDriverActivity, "确认代驾服务结束?",
          object : ConfirmDialog.ConfirmListener {
            override fun onConfirm() {
              presenter.finishOrder(this@DingzhiStartDriverActivity, orderResp)
            }
          })
      }
    })
  }

  override fun onDestroy() {
    super.onDestroy()
    presenter.stopPolling()
    presenter.stopService()
  }

  private fun initData() {
    presenter = TrackPresenter()
    presenter.view = this
    presenter.mcontext = this
    // A missing extra becomes empty text, so state is never null here.
    state = intent.getStringExtra("state").orEmpty()
    orderResp = CommonConfig.fromJson(intent.getStringExtra("order").toString(), OrderResp::class.java)

    // Null and empty start times both fall back to the current time, so the count then begins when
    // the screen opens.
    startTime = if (orderResp.servicestarttime != null) {
      if (!StringUtils.isEmpty(orderResp.servicestarttime)) {
        DateUtils.parseToMillis(orderResp.servicestarttime)
      } else {
        System.currentTimeMillis()
      }

    } else {
      System.currentTimeMillis()
    }
    // For these states the presenter is asked to finish after a delay instead of waiting for the
    // slide control.
    if (state == "F" || state == "G" || state == "M") {
      presenter.finishAfterDelay()
    }
  }

  override fun startTimer() {
    presenter.startPolling(startTime)
  }

  @SuppressLint("SetTextI18n")
  override fun onDistanceUpdated(response: DistanceResponse) {
    val meters = response.distance
    // The distance arrives in meters; for example, 12345 becomes 12.345 km before it is formatted
    // to one decimal.
    distanceKm = ConvertUtils.formatOneDecimal(meters / 1000.0)
    findViewById<TextView>(R.id.tv_xsjl).text = "${distanceKm}公里"
  }

  override fun onServiceStarted() {
    findViewById<View>(R.id.rl_startDriver).visibility = View.GONE
    findViewById<View>(R.id.cardView).visibility = View.VISIBLE
    presenter.startService()
  }

}
