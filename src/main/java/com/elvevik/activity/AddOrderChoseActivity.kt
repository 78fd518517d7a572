/*
 * Lets the driver pick an order type before creating an order. Which buttons are shown depends on
 * the service type list saved in AppPrefs2. Each button opens AddOrderActivity with its type code
 * in the "order_leixing" extra and then closes this screen.
 */
package com.elvevik.activity

import android.os.Bundle
import android.view.View
import com.huayanglaobindriver.R
import com.elvevik.base.ui.BaseUiActivity
import com.elvevik.order.OrderTypes
import com.elvevik.util.AppPrefs2
import org.jetbrains.anko.internals.AnkoInternals
import kotlinx.android.synthetic.main.activity_addorder_chose.*

class AddOrderChoseActivity : BaseUiActivity() {


    // Called from onCreate after setContentView, because it uses the synthetic view properties.
    private fun setupOrderTypeButtons() {
        //显示按钮
        AppPrefs2.instance.getServiceTypeList()?.let { serviceTypeList ->

            for (i in 0 until serviceTypeList.size) {

                // Each saved entry is compared with the type constants, and an entry that matches
                // none of them changes nothing.
                if (serviceTypeList[i] == OrderTypes.normalType) {
                    bt_zhengchang.visibility = View.VISIBLE
                }
                if (serviceTypeList[i] == OrderTypes.timedType) {
                    bt_jishi.visibility = View.VISIBLE
                }
                if (serviceTypeList[i] == OrderTypes.vipCode) {
                    bt_vip.visibility = View.VISIBLE
                }

            }
        }
            ?: run {
                // When no list is saved, the normal-order button is still shown as a fallback.
                bt_zhengchang.visibility = View.VISIBLE
            }





    // Listeners are set on all three buttons, hidden ones too; each passes a code from OrderTypes,
    // which AddOrderActivity uses for its title and its fragments.
    bt_zhengchang.setOnClickListener(object : View.OnClickListener {
        override fun onClick(v: View?) {
            AnkoInternals.internalStartActivity(this@AddOrderChoseActivity, AddOrderActivity::class.java, arrayOf("order_leixing" to OrderTypes.normalCode))
            // finish() removes this chooser from the back stack, so backing out of
            // AddOrderActivity does not return here.
            finish()
        }
    })
    bt_jishi.setOnClickListener(object : View.OnClickListener {
        override fun onClick(v: View?) {
            AnkoInternals.internalStartActivity(this@AddOrderChoseActivity, AddOrderActivity::class.java, arrayOf("order_leixing" to OrderTypes.timedCode))
            finish()
        }
    })
    bt_vip.setOnClickListener(object : View.OnClickListener {
        override fun onClick(v: View?) {
            AnkoInternals.internalStartActivity(this@AddOrderChoseActivity, AddOrderActivity::class.java, arrayOf("order_leixing" to OrderTypes.vipCode))
            finish()
        }
    })
}

override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)


    setContentView(R.layout.activity_addorder_chose)
    titleBar?.setTitle("创建订单")

    setupOrderTypeButtons()


}

}
