/*
 * Lets the user pick a new destination by typing. Each text change sends an AMap Inputtips query
 * limited to the current city, and the matching tips fill a list. Tapping a row returns that place
 * as JSON under "pointData" with result code 10. The city starts as the stored city code, or the
 * stored city name when the code is empty, and can be changed with AddressPickerDialog.
 * destinations and the list rows are built in the same loop, so a row's position indexes
 * destinations.
 */
package com.elvevik.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.widget.SimpleAdapter
import android.widget.Toast
import com.amap.api.services.core.AMapException
import com.amap.api.services.help.Inputtips
import com.amap.api.services.help.InputtipsQuery
import com.amap.api.services.help.Tip
import com.huayanglaobindriver.R
import com.elvevik.base.ui.BaseUiActivity
import com.elvevik.data.procotol.XgmddData
import com.elvevik.util.AppPrefs2
import com.elvevik.util.StringUtils
import com.elvevik.widgets.AddressPickerDialog
import kotlinx.android.synthetic.main.activity_xgmdd.*

class XgMddActivity : BaseUiActivity(), TextWatcher, Inputtips.InputtipsListener {

    // Holds only the last tip built; each entry in destinations is a separate instance.
    private lateinit var xgmddData: XgmddData
    private var city = ""
    // Parallel to the adapter rows: row i is entry i here. It is cleared on each successful
    // response.
    private var destinations: MutableList<XgmddData> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_xgmdd)
        getTitleBar()?.setTitle("修改目的地")
        initViews()
    }

    private fun initViews() {
        // When cityCode is empty, cityName is asserted non-null with !!.
        city = if (StringUtils.isEmpty(AppPrefs2.cityCode)) {
            AppPrefs2.cityName!!
        } else {
            AppPrefs2.cityCode
        }
        tv_adress.setText(city)
        input_edittext.addTextChangedListener(this)
        recycler_mdd.setOnItemClickListener { parent, view, position, id ->
            val intent = Intent()
            // The tapped position is used directly because rows and destinations skip the same
            // tips.
            val xgmddData = destinations[position]
            intent.putExtra("pointData", xgmddData.toJson())
            setResult(10, intent)
            finish()
        }
        tv_adress_xuzne.setOnClickListener {
            var dialog = AddressPickerDialog(this@XgMddActivity, 1);
            // Shown at the bottom with a 50 px vertical offset.
            dialog.showAtLocation(tv_adress, Gravity.BOTTOM, 0, 50);
            dialog.setOnAddressSelectedListener(object : AddressPickerDialog.OnAddressSelectedListener {
                override fun onAddressSelected(
                    province: String,
                    provinceCode: String,
                    city: String,
                    area: String,
                    areaCode: String,
                    cityCode: String
                ) {
                    // Only the city name is kept; it replaces any earlier code for later queries,
                    // and the picked cityCode is ignored.
                    this@XgMddActivity.city = city
                    tv_adress.setText(city)
                }
            })
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // trim with it <= ' ' strips spaces and control characters at both ends before querying.
        val inputkey = s.toString().trim { it <= ' ' }
        val inputquery = InputtipsQuery(inputkey, city)
        // Restricts the tips to the chosen city.
        inputquery.setCityLimit(true)
        val inputTips = Inputtips(this, inputquery)
        inputTips.setInputtipsListener(this)
        // A new asynchronous request is sent on every change; results arrive in onGetInputtips.
        inputTips.requestInputtipsAsyn()
    }

    override fun afterTextChanged(s: Editable?) {

    }

    override fun onGetInputtips(list: MutableList<Tip>?, code: Int) {
        // On any other code the current list stays and a prompt is toasted.
        if (code == AMapException.CODE_AMAP_SUCCESS) {// 正确返回
            destinations.clear()
            val rows: MutableList<HashMap<String, String>> =
                ArrayList() // 对itemlist进行填充
            list?.let {
                for (i in 0 until it.size) {
                    if (it.get(i) == null) continue
                    val map = HashMap<String, String>()
                    // Tips without a point are skipped for both rows and destinations, keeping
                    // them aligned. For example, tips A (with point), B (none) and C (with point)
                    // give rows and destinations [A, C], so tapping position 1 returns C.
                    if (it.get(i).point == null) continue
                    map.put("name", it.get(i).name)
                    map.put("address", it.get(i).district)
                    // The point is stored in the row but not displayed; only name and address are
                    // bound to views.
                    map.put("point", "" + it.get(i).point)
                    rows.add(map)
                    xgmddData = XgmddData()
                    xgmddData.point = it.get(i).point
                    xgmddData.name = it.get(i).name
                    xgmddData.address = it.get(i).district
                    destinations.add(xgmddData)
                }
                // A fresh adapter replaces the old one on each response.
                val adapter = SimpleAdapter(
                    applicationContext,
                    rows,
                    R.layout.layout_xgmdd_item,
                    arrayOf("name", "address"),
                    intArrayOf(R.id.poi_field_id, R.id.poi_value_id)
                )
                recycler_mdd.adapter = adapter
                adapter.notifyDataSetChanged()
            }
        } else {
            Toast.makeText(this, "请输入地点", Toast.LENGTH_SHORT).show();
        }
    }

}
