/*
 * Lets a driver replace an order's total mileage, either by typing a value or by asking the map
 * service for the driving distance between the order's start and destination. initData parses the
 * order once from the "order" extra and builds the input dialog, and setListeners must run after
 * it because it uses both. Both paths work the same way: parse the number, reduce it to one
 * decimal, refuse zero or less, and ask for confirmation. The value then goes back to the caller
 * under "ChangeActualMileage" with result code 100, and the activity closes.
 */
package com.elvevik.activity

import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.widget.Toast
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.DistanceResult
import com.amap.api.services.route.DistanceSearch
import com.huayanglaobindriver.R
import com.elvevik.base.ui.BaseUiActivity
import com.elvevik.data.procotol.CommonConfig
import com.elvevik.data.procotol.OrderResp
import com.elvevik.util.AmountInputFilter
import com.elvevik.util.DialogManager
import com.elvevik.utils.ConvertUtils
import com.elvevik.widgets.ConfirmDialog
import com.elvevik.widgets.InputMoneyDialog
import kotlinx.android.synthetic.main.activity_yudaowenti.*

class YudaoWentiActivity: BaseUiActivity() {
    // Set only in initData. The distance path reads its coordinates and place names from it.
    private lateinit var orderResp: OrderResp
    lateinit var mDialog: InputMoneyDialog
    // Holds the latest mileage from either path. This is the value put into the result Intent.
    private var actualMileage: Double = 0.0

    private fun setListeners(){
        mDialog.confirmButton.setOnClickListener {
            // Empty or unparseable text becomes 0 here and is then refused by the check below.
            actualMileage = ConvertUtils.formatOneDecimal(ConvertUtils.parseDoubleOrZero(mDialog.amountEditText.text.toString()))
            if(actualMileage <= 0){
                Toast.makeText(this, "里程数不能为0", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            DialogManager.showLoadingDialog(this@YudaoWentiActivity, "确认修改总行驶里程为$actualMileage 公里?",
                object : ConfirmDialog.ConfirmListener {
                    override fun onConfirm() {
                        // The input dialog is dismissed before the activity finishes, so it does
                        // not outlive the screen.
                        mDialog.dismiss()
                        val data = Intent();
                        data.putExtra("ChangeActualMileage",actualMileage);
                        setResult(100, data);
                        finish();
                    }
                })
        }

        bt_my.setOnClickListener{
            mDialog.show()
        }

        bt_app.setOnClickListener{
            showLoadingDialog("计算里程中")
            val query = DistanceSearch.DistanceQuery()
            val search = DistanceSearch(this@YudaoWentiActivity)
            // X goes in as the first LatLonPoint argument, which is latitude, and Y as longitude.
            // A blank coordinate parses to 0.
            val from = LatLonPoint(ConvertUtils.parseDoubleOrZero(orderResp.apX), ConvertUtils.parseDoubleOrZero(orderResp.apY))
            val to = LatLonPoint(ConvertUtils.parseDoubleOrZero(orderResp.destinationX), ConvertUtils.parseDoubleOrZero(orderResp.destinationY))
            val fromtoList = ArrayList<LatLonPoint>()
            fromtoList.add(from)
            // Only one origin is queried, so the callback reads just the first distance result.
            query.setOrigins(fromtoList)
            query.setDestination(to)
            query.setType(DistanceSearch.TYPE_DRIVING_DISTANCE);

            search.calculateRouteDistanceAsyn(query);
            search.setDistanceSearchListener(object : DistanceSearch.OnDistanceSearchListener {
                override fun onDistanceSearched(distanceResult: DistanceResult?, i: Int) {
                    // The loading dialog is closed first, so it goes away whether or not a
                    // distance came back.
                    dismissLoading()
                    // The distance is divided by 1000 and treated as kilometres, e.g. 12345
                    // becomes 12.345 and is then reduced to one decimal. A failed search or no
                    // result gives 0, which is refused as typed input is.
                    val distanceStr = distanceResult?.getDistanceResults()?.firstOrNull()?.distance?.div(1000)?.toString()
                    actualMileage = ConvertUtils.formatOneDecimal(ConvertUtils.parseDoubleOrZero(distanceStr))
                    if (actualMileage <= 0) {
                        Toast.makeText(this@YudaoWentiActivity, "里程数不能为0", Toast.LENGTH_SHORT).show()
                        return
                    }
                    DialogManager.showLoadingDialog(this@YudaoWentiActivity, "起点(${orderResp.appointmentPlace})-终点(${orderResp.destination})根据驾驶路线计算行程为$actualMileage 公里，是否修改?",
                        object : ConfirmDialog.ConfirmListener {
                            override fun onConfirm() {
                                val data = Intent();
                                data.putExtra("ChangeActualMileage",actualMileage);
                                setResult(100, data);
                                finish();
                            }
                        })
                }
            })
        }
    }

    private fun initData(){
        // A missing extra turns into the text "null" through toString, and that text is handed to
        // the JSON parser.
        orderResp = CommonConfig.fromJson(intent.getStringExtra("order").toString(), OrderResp::class.java)
        mDialog = InputMoneyDialog(this)
        // Restricts what can be typed into the dialog's amount field to what AmountInputFilter
        // accepts.
        mDialog.amountEditText.setFilters(arrayOf<InputFilter>(AmountInputFilter()))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_yudaowenti)
        titleBar?.setTitle("请选择处理方式")

        initData()

        setListeners()
    }
}
