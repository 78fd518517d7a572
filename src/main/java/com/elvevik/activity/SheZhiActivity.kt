/*
 * Settings screen that wires each row to a presenter call (device change, logout, version check)
 * or to another screen, and shows the fee rules in a dialog. The presenter reports back through
 * onVersionChecked and onLogoutResult. onCreate must set the presenter before the click listeners
 * can fire. It must also run loadFeeRules before setupDialogAndLists, because the dialog's lists
 * are filled from jifeiGuizeResp. The dialog itself is built in setupDialogAndLists and is only
 * shown later, from the fee-rule row.
 */
package com.elvevik.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elvevik.R
import com.elvevik.adapter.LichengfeiAdapter
import com.elvevik.adapter.QibujiaAdapter
import com.elvevik.base.ui.BaseMvpActivity
import com.elvevik.common.AppManager
import com.elvevik.data.procotol.BaseNoDataResp
import com.elvevik.data.procotol.BaseResp
import com.elvevik.data.procotol.JifeiGuizeListResp
import com.elvevik.data.procotol.JifeiGuizeResp
import com.elvevik.data.procotol.getVersionResp
import com.elvevik.account.AccountPresenter
import com.elvevik.account.AccountView
import com.elvevik.util.AppPrefs2
import com.elvevik.util.AppUpdater
import com.elvevik.util.AppVersionUtil
import com.elvevik.util.DialogManager
import com.elvevik.widgets.ConfirmDialog
import com.elvevik.widgets.FeeRuleDialog
import org.jetbrains.anko.startActivity

class SheZhiActivity : BaseMvpActivity<AccountPresenter>(), AccountView  {
    /**
     * Created in setupDialogAndLists; the rl_jfbz click handler only shows it, so that setup must
     * run before the listeners are bound.
     */
    lateinit var dialog: FeeRuleDialog
    lateinit var qibujiaRecyclerView: RecyclerView
    lateinit var lichengfeiRecycleView: RecyclerView
    lateinit var qibuAdapter: QibujiaAdapter
    lateinit var lichengAdapter: LichengfeiAdapter

    /**
     * Rows shared by both rule adapters; setupDialogAndLists only appends to it, so each call adds
     * the stored rules again.
     */
    private var jifeiList: MutableList<JifeiGuizeListResp> = mutableListOf()
    /**
     * Starts with two empty lists and is replaced by loadFeeRules only when a rule set is stored,
     * so the dialog can open with no rows.
     */
    var jifeiGuizeResp = JifeiGuizeResp(ArrayList(), ArrayList())

    private fun bindClickListeners() {
        findViewById<RelativeLayout>(R.id.rl_ghsb).setOnClickListener {
            // The device is cleared on the server only after the user confirms; dismissing the
            // dialog makes no call.
            DialogManager.showLoadingDialog(this, "确认更换设备,用新设备重新登录即可", object : ConfirmDialog.ConfirmListener {
                override fun onConfirm() {
                    presenter.clearPhone()
                }
            })
        }
        findViewById<RelativeLayout>(R.id.rl_jfbz).setOnClickListener {
            dialog.show()
        }
        // Logs out with no confirmation; the outcome arrives in onLogoutResult.
        findViewById<android.widget.Button>(R.id.bt_tuichu).setOnClickListener {
                presenter.logout()
        }
        findViewById<RelativeLayout>(R.id.rl_bbgx).setOnClickListener {
            presenter.checkVersion()
        }
        findViewById<RelativeLayout>(R.id.rl_xgmm).setOnClickListener {
            startActivity<ChangePassWordActivity>()
        }
        findViewById<RelativeLayout>(R.id.rl_changePhone).setOnClickListener {
            startActivity<ChangePhoneActivity>()
        }
        findViewById<RelativeLayout>(R.id.rl_message).setOnClickListener {
            startActivity<HoutaiMessageActivity>()
        }
        findViewById<android.widget.Button>(R.id.bt_ceshi).setOnClickListener {
            startActivity<ChoseAddressActivity>("title" to "测试")
        }
    }

    @SuppressLint("SetTextI18n")
    fun setupDialogAndLists() {
        val versionView = findViewById<TextView>(R.id.tv_versionCode)
        versionView.text = AppVersionUtil.getVersionName(this)

        dialog = FeeRuleDialog(this@SheZhiActivity)
        // Fills the waiting-fee text from the stored free waiting minutes and per-minute cost; the
        // 190-minute maximum is fixed text, not a stored value.
        dialog.waitingFeeDescView.text = "司机到达后,司机可免费等待"+AppPrefs2.getWaitingTimeBase()+ "分钟。超过后每1分钟收取" +AppPrefs2.getCost()+"元,，司机最多等待您190分钟(包含免费等待时间）"

        qibujiaRecyclerView = dialog.startPriceRecycler
        val layoutManager = LinearLayoutManager(this@SheZhiActivity)
        qibujiaRecyclerView.layoutManager = layoutManager
        qibuAdapter = QibujiaAdapter(this@SheZhiActivity)
        qibujiaRecyclerView.adapter = qibuAdapter


        lichengfeiRecycleView = dialog.mileageFeeRecycler
        val lichengLayoutManager = LinearLayoutManager(this@SheZhiActivity)
        lichengfeiRecycleView.layoutManager = lichengLayoutManager
        lichengAdapter = LichengfeiAdapter(this@SheZhiActivity)
        lichengfeiRecycleView.adapter = lichengAdapter


        // Copies only lista into jifeiList, and both adapters get that same list object. Five
        // stored rules give five rows in each list.
        for (i in 0 until jifeiGuizeResp.lista!!.size) {
            jifeiList.add(jifeiGuizeResp.lista!![i])
        }
        qibuAdapter.setItems(jifeiList)
        lichengAdapter.setItems(jifeiList)
    }


    override fun onVersionChecked(resp: BaseResp<getVersionResp>) {
        // A 200 reply with a higher version starts the update and returns before any toast; server
        // version 12 against local 11 installs. Equal or lower shows the up-to-date message, and a
        // non-200 reply shows the server's msg.
        val msg = if (resp.code == 200) {
            if (resp.data.version.toInt() > AppVersionUtil.getVersionCode(this@SheZhiActivity)) {
                // 有新版本
                AppUpdater.installUpdate(resp.data,this)
                return
            } else {
                "已是最新版本"
            }
        } else {
            resp.msg
        }
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }


    override fun onLogoutResult(resp: BaseNoDataResp) {
        // Only a 200 reply clears the saved credentials and exits the app; any other code leaves
        // the user logged in and shows the server message.
        if (resp.code == 200) {
            AppPrefs2.clearLoginCredentials()
            AppManager.getInstance().exitApp(this@SheZhiActivity)
        } else {
            Toast.makeText(this@SheZhiActivity, resp.msg, Toast.LENGTH_SHORT).show()
        }
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.huayanglaobindriver.R.layout.activity_shezhi)
        titleBar?.setTitle("设置")
        presenter = AccountPresenter()
        presenter.setView(this)
        loadFeeRules()
        // setupDialogAndLists reads jifeiGuizeResp, so loadFeeRules must run first. If no rule
        // is stored, jifeiGuizeResp stays empty and the rule lists show no rows.
        setupDialogAndLists()
        bindClickListeners()
    }


    /**
     * Takes normalModel from the stored rule set; with nothing stored, jifeiGuizeResp keeps its
     * empty default.
     */
    fun loadFeeRules() {
        if (AppPrefs2.getAllJifeiRule() != null) {
            val resp = AppPrefs2.getAllJifeiRule()
            jifeiGuizeResp = resp!!.normalModel!!
        }
    }

}
