/*
 * Shows an invitation earnings summary, two swipeable lists and a withdraw action. The summary
 * comes from a JSON string passed in the intent extra "yaoqingResp", and the lists are requested
 * through InvitePresenter, which reports back through the InviteView methods. Page 0 of the
 * ViewPager holds the successful-invite list and page 1 the cash-flow list. The two header tabs
 * switch pages, and a page listener restyles them. The list callbacks use adapters created in
 * setupViews, so their results must arrive after setupViews has run.
 */
package com.elvevik.activity

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.huayanglaobindriver.R as HuayangR
import com.elvevik.R
import com.elvevik.adapter.JingliLiushuiAdapter
import com.elvevik.adapter.LoginRegisterPageAdapter
import com.elvevik.adapter.YaoqinglistAdapter
import com.elvevik.base.ui.BaseMvpActivity
import com.elvevik.data.procotol.BaseNoDataResp
import com.elvevik.data.procotol.CommonConfig
import com.elvevik.data.procotol.LiushuiListResp
import com.elvevik.data.procotol.YaoqingListItemResp
import com.elvevik.data.procotol.YaoqingResp
import com.elvevik.invite.InvitePresenter
import com.elvevik.invite.InviteView
import com.elvevik.util.DialogManager
import com.elvevik.utils.ConvertUtils
import com.elvevik.widgets.ConfirmDialog
import com.elvevik.widgets.MyloginPageListner

class ShareXqActivity : BaseMvpActivity<InvitePresenter>(), InviteView {
    /**
     * Pager adapter built once over pageList in setupViews.
     */
    lateinit var vpAdapter: LoginRegisterPageAdapter

    /**
     * Index 0 is the invite page and index 1 the cash-flow page; these indices match the pager
     * positions, the tab clicks and the styling branches.
     */
    lateinit var pageList: ArrayList<View>

    /**
     * Parsed in initData; setupViews and the withdraw confirm both read it, so initData must run
     * first.
     */
    private lateinit var yaoqingResp: YaoqingResp

    private lateinit var yaoqingAdapter: YaoqinglistAdapter

    private lateinit var recycler_yaoqinglist: RecyclerView


    private lateinit var liushuiAdapter: JingliLiushuiAdapter
    /**
     * Starts empty and is replaced whole by each showLiushuiList call.
     */
    private var liushuiList: List<LiushuiListResp> = ArrayList()
    private lateinit var recycler_liushui: RecyclerView

    private var retype: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(HuayangR.layout.activity_share_xq)
        titleBar?.setTitle("")

        // A missing extra yields the text "null" here, and that text is what loadInvites receives.
        retype = intent.getStringExtra("retype").toString()
        // The presenter is created and given this view before initData asks it to load anything.
        presenter = InvitePresenter()
        presenter.setView(this)
        initData()
        setupViews()
        bindTabClicks()
    }

    fun initData() {
        // A missing extra gives the parser the text "null".
        yaoqingResp =
            CommonConfig.fromJson(intent.getStringExtra("yaoqingResp").toString(), YaoqingResp::class.java)
        presenter.loadInvites(retype)
    }

    override fun showYaoqingList(list: List<YaoqingListItemResp>) {
        yaoqingAdapter.setItems(list)
    }

    override fun showLiushuiList(list: List<LiushuiListResp>) {
        liushuiList = list
        liushuiAdapter.setItems(liushuiList)
    }

    /**
     * Shows the server message, then closes the screen.
     */
    override fun onWithdrawn(resp: BaseNoDataResp) {
        Toast.makeText(this, resp.msg, Toast.LENGTH_SHORT).show()
        finish()
    }

    fun setupViews() {
        findViewById<TextView>(R.id.tv_yq_money).text = yaoqingResp.moneys
        // This balance string is also the value checked and sent when withdrawing.
        findViewById<TextView>(R.id.tv_yq_people).text = yaoqingResp.ommissiaccount.balance
        findViewById<TextView>(R.id.tv_yq_succese).text = yaoqingResp.successnum

        pageList = ArrayList()
        // Pages are inflated without a parent; the pager adapter receives them through pageList.
        pageList.add(layoutInflater.inflate(HuayangR.layout.layout_yaoqingsuccese, null, false))
        pageList.add(layoutInflater.inflate(HuayangR.layout.layout_xianjinliushui, null, false))


        vpAdapter = LoginRegisterPageAdapter(pageList)
        findViewById<ViewPager>(R.id.viewpager_sharexq).adapter = vpAdapter


        findViewById<ViewPager>(R.id.viewpager_sharexq).addOnPageChangeListener(object :
            MyloginPageListner() {
            // Emphasize the tab header of the selected page
            override fun onPageSelected(position: Int) {
                // Position 0 makes the invite tab bold, 20, green and the cash-flow tab normal,
                // 16, subdued; position 1 swaps the two. Only these two positions are handled,
                // matching the two pages.
                when (position) {
                    0 -> {
                        findViewById<TextView>(R.id.tv_top_yaoqing).setTypeface(
                            Typeface.defaultFromStyle(
                                Typeface.BOLD
                            )
                        )
                        findViewById<TextView>(R.id.tv_top_yaoqing).textSize = 20f
                        findViewById<TextView>(R.id.tv_top_yaoqing).setTextColor(
                            ContextCompat.getColor(
                                this@ShareXqActivity,
                                HuayangR.color.project_green
                            )
                        )
                        findViewById<TextView>(R.id.tv_top_liushui).setTypeface(
                            Typeface.defaultFromStyle(
                                Typeface.NORMAL
                            )
                        )
                        findViewById<TextView>(R.id.tv_top_liushui).textSize = 16f
                        findViewById<TextView>(R.id.tv_top_liushui).setTextColor(
                            ContextCompat.getColor(
                                this@ShareXqActivity,
                                com.amap.api.navi.R.color.amap_navi_color_forbidden_yellow_subtitle
                            )
                        )
                    }

                    1 -> {
                        findViewById<TextView>(R.id.tv_top_yaoqing).setTypeface(
                            Typeface.defaultFromStyle(
                                Typeface.NORMAL
                            )
                        )
                        findViewById<TextView>(R.id.tv_top_yaoqing).textSize = 16f
                        findViewById<TextView>(R.id.tv_top_yaoqing).setTextColor(
                            ContextCompat.getColor(
                                this@ShareXqActivity,
                                com.amap.api.navi.R.color.amap_navi_color_forbidden_yellow_subtitle
                            )
                        )
                        findViewById<TextView>(R.id.tv_top_liushui).setTypeface(
                            Typeface.defaultFromStyle(
                                Typeface.BOLD
                            )
                        )
                        findViewById<TextView>(R.id.tv_top_liushui).textSize = 20f
                        findViewById<TextView>(R.id.tv_top_liushui).setTextColor(
                            ContextCompat.getColor(
                                this@ShareXqActivity,
                                HuayangR.color.project_green
                            )
                        )
                    }
                }
            }
        })

        // Looked up inside the inflated page views rather than the activity, so the lists can be
        // wired before the pager attaches the pages.
        recycler_yaoqinglist = pageList[0].findViewById<RecyclerView>(HuayangR.id.recyclerview_yaoqing)
        recycler_yaoqinglist.layoutManager = LinearLayoutManager(this)
        yaoqingAdapter = YaoqinglistAdapter(this)
        recycler_yaoqinglist.adapter = yaoqingAdapter

        recycler_liushui = pageList[1].findViewById<RecyclerView>(HuayangR.id.recyclerview_liushui)
        recycler_liushui.layoutManager = LinearLayoutManager(this)
        liushuiAdapter = JingliLiushuiAdapter(this)
        recycler_liushui.adapter = liushuiAdapter
    }

    fun bindTabClicks() {
        // Changing currentItem fires onPageSelected, so tab clicks also restyle the headers.
        findViewById<TextView>(R.id.tv_top_yaoqing).setOnClickListener { findViewById<ViewPager>(R.id.viewpager_sharexq).currentItem =
            0 }
        findViewById<TextView>(R.id.tv_top_liushui).setOnClickListener { findViewById<ViewPager>(R.id.viewpager_sharexq).currentItem =
            1 }

        findViewById<Button>(R.id.bt_tixian).setOnClickListener {
            // The withdraw check runs only when the user confirms the dialog.
            DialogManager.showLoadingDialog(this, "", object : ConfirmDialog.ConfirmListener {
                override fun onConfirm() {
                    // For example, a balance of "12.50" parses to 12.5, which is above 0, so
                    // withdraw is called; "0" leads to the insufficient-balance toast instead.
                    if (ConvertUtils.parseDoubleOrZero(yaoqingResp.ommissiaccount.balance) > 0.0) {
                        // Sends the original balance string, not the parsed number.
                        presenter.withdraw(yaoqingResp.ommissiaccount.balance)
                    } else {
                        Toast.makeText(this@ShareXqActivity, "可提余额不足", Toast.LENGTH_SHORT).show()
                    }
                }
            })
        }
    }
}
