/*
 * Shows a monthly report of listening durations. On creation it attaches a presenter to this view,
 * sets up the RecyclerView adapter, shows the day's time from the intent and requests the current
 * month. Later months are chosen through a date picker. Every request goes through
 * presenter.reportTingdan with a "yyyy-MM" month, page "1" and size "100". Results come back
 * through showReport, which replaces the adapter's items and shows the month total.
 */
package com.elvevik.activity

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.huayanglaobindriver.R
import com.elvevik.adapter.TingdanReportAdapter
import com.elvevik.base.ui.BaseMvpActivity
import com.elvevik.data.procotol.TingDanReportResp
import com.elvevik.data.procotol.TingdanReportListResp
import com.elvevik.tingdan.report.TingdanReportPresenter
import com.elvevik.tingdan.report.TingdanReportView
import com.elvevik.util.DateUtils
import com.elvevik.widgets.DatePickerDialog
import kotlinx.android.synthetic.main.activity_tingdan_report.*
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class TingdanReportActivity : BaseMvpActivity<TingdanReportPresenter>(), TingdanReportView {

    private lateinit var datePicker: DatePickerDialog
    /**
     * Holds the most recent list from showReport. It is read only to hand it to the adapter.
     */
    private var reports: List<TingdanReportListResp> = ArrayList()//只是保存
    private lateinit var adapter: TingdanReportAdapter
    /**
     * Filled from the intent extra in initData.
     */
    private var todayTime ="";

    override fun onCreate(savedInstanceState: Bundle?) {
        super<BaseMvpActivity>.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tingdan_report)
        // The presenter and its view must be attached before initData sends the first
        // request.
        presenter = TingdanReportPresenter()
        presenter.view = this
        titleBar?.setTitle("听单时长报表")

        // The adapter must exist before initData sends a request, because showReport calls
        // adapter.setItems on the lateinit field.
        initRecyclerView()
        initData()
        // 初始化日期选择器
        initDatePicker()

        // 绑定点击事件
        bindDateClick()

    }



    private fun initDatePicker() {
        // The current time is the picker's upper bound, so no future month can be chosen.
        val now = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date())
        datePicker = DatePickerDialog(this,
            DatePickerDialog.DateSelectListener { date ->
                val split = date.split("-")
                // The day and time are dropped. For example, the lower bound "2000-01-01 00:00"
                // splits into "2000", "01" and "01 00:00", giving "2000-01".
                var dateInMonth = (split[0]+"-"+split[1])//年  月
                tv_tingdanReport_date.text = dateInMonth

                // Picker queries ask for page 1 with size 100, as the initial load does.
                presenter.reportTingdan(dateInMonth,"1","100")

            },
            "2000-01-01 00:00",
            now
        ).apply {
            // The picker can only be closed through its own controls, not by the back key or an
            // outside touch.
            isCancelable = false
            isCanceledOnTouchOutside = false
            setScrollLoop(true)
        }
    }

    private fun bindDateClick() {
        tv_tingdanReport_date.setOnClickListener {
            // Each open starts the picker at today's date in the DateUtils default format.
            datePicker.show(DateUtils.instance.formatDefaultDate(Date()))
        }
    }

    /**
     * 绑定recycleview
     */
    fun initRecyclerView(){
        recycler_tingdan_report.layoutManager = LinearLayoutManager(this)
        adapter = TingdanReportAdapter(this)

        recycler_tingdan_report.adapter = adapter
    }

    @SuppressLint("SetTextI18n")
    override fun showReport(resp: TingDanReportResp) {
        // A null list becomes empty, so the adapter is cleared rather than left showing the
        // previous month.
        this.reports = resp.listenwaterList ?: ArrayList()
        adapter.setItems(reports)
        tv_tdReport_alltime.text ="本月总时长:"+ resp.monthtime
    }
    /**
     * 查询本月报表
     */
    fun initData() {
        // If the extra is absent, getStringExtra returns null and toString yields the text "null",
        // which is then displayed.
        todayTime = intent.getStringExtra("todaytime").toString()
        tv_todaytime.text = todayTime
        tv_tingdanReport_date.text = DateUtils.instance.formatNow("yyyy-MM")
        // The month text set just above is read back, so the first query asks for the current
        // month.
        presenter.reportTingdan(tv_tingdanReport_date.text.toString() ,"1","100")
    }
}
