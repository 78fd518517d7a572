/*
 * Monthly income report. It opens on the current month, as "yyyy-MM", and asks the presenter for
 * that month's figures. Tapping the date opens a picker ranging from 2000-01-01 00:00 to now; the
 * picked date is cut to its year and month, shown, and reloaded. The presenter answers in
 * onIncomeLoaded, which fills the totals and the adapter. initRecycler must run before initData,
 * because the first load's result is handed to the adapter.
 */
package com.elvevik.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elvevik.R
import com.elvevik.adapter.ShouruBaobiaoAdapter
import com.elvevik.base.ui.BaseMvpActivity
import com.elvevik.data.procotol.ShouruBaobiaoListResp
import com.elvevik.data.procotol.ShouruBaobiaoResp
import com.elvevik.income.IncomePresenter
import com.elvevik.income.IncomeView
import com.elvevik.util.DateUtils
import com.elvevik.widgets.DatePickerDialog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ShouRuBaobiaoActivity : BaseMvpActivity<IncomePresenter>(), IncomeView {
    private lateinit var adapter: ShouruBaobiaoAdapter
    /**
     * Built in initDatePicker; the date click handler needs it, so bindDateClick's listener must
     * not fire before that.
     */
    private lateinit var datePicker: DatePickerDialog

    private var incomeList: List<ShouruBaobiaoListResp> = ArrayList()
    /**
     * Set from the "todayMoney" intent extra in initData and only shown, never recalculated.
     */
    private var todayMoney: String = ""

    private fun initDatePicker() {
        val now = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date())
        datePicker = DatePickerDialog(
            this,
            object : DatePickerDialog.DateSelectListener {
                override fun onDateSelected(time: String) {
                    // Keeps only the first two dash-separated parts, so "2000-01-01 00:00" becomes
                    // "2000-01", the same month format the first load uses.
                    val month = time.split("-").let { it[0] + "-" + it[1] }
                    findViewById<TextView>(R.id.tv_shourubaobiao_date).text = month
                    presenter.loadIncome(month)
                }
            },
            "2000-01-01 00:00",
            now
        )
        // Date-only picking, with no time columns, since only the month is used.
        datePicker.setShowTime(false)
        datePicker.setLoop(false)
        datePicker.setShowAnim(true)
    }

    fun bindDateClick() {
        findViewById<TextView>(R.id.tv_shourubaobiao_date).setOnClickListener {
            datePicker.show(DateUtils.formatDefaultDate(Date()))
        }
    }
    fun initRecycler() {
        findViewById<RecyclerView>(R.id.recycler_shourubaobiao).layoutManager = LinearLayoutManager(this)
        adapter = ShouruBaobiaoAdapter(this)
        findViewById<RecyclerView>(R.id.recycler_shourubaobiao).adapter = adapter
    }


    @SuppressLint("SetTextI18n")
    override fun onIncomeLoaded(resp: ShouruBaobiaoResp) {
        findViewById<TextView>(R.id.tv_month_money).text = "本月收入:${resp.income}"
        findViewById<TextView>(R.id.tv_xitongkouchu).text = "系统扣款:${resp.deduction}"
        // A null detail list becomes an empty one, so the adapter is cleared instead of keeping
        // the previous month's rows.
        incomeList = resp.walletdetailed ?: ArrayList()
        adapter.setItems(incomeList)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.huayanglaobindriver.R.layout.activity_shourubaobiao)
        titleBar?.setTitle("收入报表")
        presenter = IncomePresenter()
        presenter.setView(this)
        initRecycler()
        initData()
        initDatePicker()
        bindDateClick()

    }

    @SuppressLint("SetTextI18n")
    fun initData() {
        // A missing extra is turned into the text "null" by toString and is shown after the
        // currency sign.
        todayMoney = intent.getStringExtra("todayMoney").toString()
        findViewById<TextView>(R.id.tv_todayMoney).text = "￥$todayMoney"
        findViewById<TextView>(R.id.tv_shourubaobiao_date).text = DateUtils.formatNow("yyyy-MM")
        // Reads back the text just set, so the first request is for the current month in "yyyy-MM"
        // form.
        presenter.loadIncome(findViewById<TextView>(R.id.tv_shourubaobiao_date).text.toString())
    }



}
