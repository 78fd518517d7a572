/*
 * Lets the user pick a start or end address by typing a place name and choosing from AMap input
 * tips. Each text change sends an asynchronous tips query limited to the current city. The tips
 * listener rebuilds poiList and the list rows together, so a row position indexes the matching
 * poiList entry. Tapping a row returns that entry as JSON under "pointData" with result code 10
 * for flag 0 or 20 for flag 1, then closes the screen. The city starts from saved preferences and
 * can be changed through the address picker, which only affects later queries.
 */
package com.elvevik.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.ListView
import android.widget.SimpleAdapter
import android.widget.TextView
import android.widget.Toast
import com.amap.api.services.core.AMapException
import com.amap.api.services.help.Inputtips
import com.amap.api.services.help.InputtipsQuery
import com.amap.api.services.help.Tip
import com.elvevik.R
import com.elvevik.base.ui.BaseUiActivity
import com.elvevik.data.procotol.XgmddData
import com.elvevik.util.AppPrefs2
import com.elvevik.util.StringUtils
import com.elvevik.widgets.AddressPickerDialog

//选择起点或终点地址
class ChuangDanXgAdressActivity : BaseUiActivity(), TextWatcher, Inputtips.InputtipsListener {

    var flag = 0 //flag=1 终点地址，flag=0 起点地址
    private var title = ""
    /**
     * Backs the list rows in row order; it is cleared and refilled on each successful tips
     * response that carries a list.
     */
    private var poiList: MutableList<XgmddData> = ArrayList()
    /**
     * Used only as a scratch variable: each loop pass assigns a new object to it before adding
     * that object to poiList.
     */
    private lateinit var xgmddData: XgmddData
    /**
     * City name sent with every tips query; when the saved city is empty, initViews puts the
     * default city here instead.
     */
    private var city = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.huayanglaobindriver.R.layout.activity_chuangdan_xgadress)
        flag = intent.getIntExtra("flag", 0)
        // A flag other than 0 or 1 leaves the title empty.
        if (flag == 0) {
            title = "请选择起点"

        } else if (flag == 1) {
            title = "请选择终点"
        }
        titleBar?.setTitle(title)
        initViews()

    }

    private fun initViews() {
        city = if (StringUtils.isEmpty(AppPrefs2.city)) {
            "长沙市"
        } else {
            AppPrefs2.city
        }
        findViewById<TextView>(R.id.tv_adress).text = city
        val etOrderMddEdittext: AutoCompleteTextView = findViewById(R.id.input_chuangdan_edittext)
        etOrderMddEdittext.addTextChangedListener(this)
        val mddrv: ListView = findViewById(R.id.recycler_mdd)
        //添加item的点击事件
        mddrv.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val intent = Intent()
                intent.putExtra("pointData", poiList[position].toJson())
                // With a flag other than 0 or 1 no result is set, so the caller gets the default
                // canceled result when the activity finishes.
                when (flag) {
                    0 -> setResult(10, intent)
                    1 -> setResult(20, intent)
                }
                finish()
            }
        })

        findViewById<TextView>(R.id.tv_adress_xuzne).setOnClickListener {
            val addressPickerDialog = AddressPickerDialog(
                this@ChuangDanXgAdressActivity,
                1
            )
            addressPickerDialog.showAtLocation(findViewById<TextView>(R.id.tv_adress), Gravity.BOTTOM, 0, 50)

            addressPickerDialog
                .setOnAddressSelectedListener(object : AddressPickerDialog.OnAddressSelectedListener {
                    override fun onAddressSelected(
                        provinceName: String?, provinceCode: String?,
                        cityName: String?, cityCode: String?,
                        districtName: String?, districtCode: String?
                    ) {
                        // Only the city is kept; province and district are ignored, and text
                        // already typed is not queried again until it changes.
                        city = cityName!!
                        findViewById<TextView>(R.id.tv_adress).text = cityName

                    }
                })


        }

    }

    override fun afterTextChanged(s: Editable?) {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    /**
     * Each edit, including clearing the field, starts a new request with the trimmed text and the
     * current city.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        val newText = s.toString().trim()
        Log.d("onTextChanged", newText)
        val inputquery = InputtipsQuery(newText, city)
        // Restricts the returned tips to the city passed in the query.
        inputquery.setCityLimit(true)
        val inputTips = Inputtips(this, inputquery)
        inputTips.setInputtipsListener(this)
        inputTips.requestInputtipsAsyn()
    }


    override fun onGetInputtips(tipList: List<Tip>?, rCode: Int) {
        // 1000 is the AMap search success code. On any other code a toast is shown and the current
        // list is left as it was, as it is on a success without a tip list.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            val listString: MutableList<Map<String, String>> = ArrayList()
            // A null list leaves both the shown rows and poiList unchanged.
            if (tipList != null) {
                poiList.clear()
                for (i in tipList.indices) {
                    if (tipList[i] == null) {
                        continue
                    }
                    // Tips without a coordinate are dropped from both lists, which keeps row
                    // positions equal to poiList indices; for example, tips A, B (no point), C
                    // give rows A and C at positions 0 and 1.
                    if (tipList[i].point == null) {
                        continue
                    }

                    val map: MutableMap<String, String> = HashMap()
                    map["name"] = tipList[i].name
                    map["address"] = tipList[i].district
                    map["point"] = tipList[i].point.toString()
                    listString.add(map)
                    xgmddData = XgmddData()
                    xgmddData.point = tipList[i].point
                    xgmddData.name = tipList[i].name
                    xgmddData.address = tipList[i].district
                    poiList.add(xgmddData)
                }

                // Each row shows the name and address keys; the point key is stored in the map but
                // is not bound to any view.
                val aAdapter = SimpleAdapter(
                    applicationContext,
                    listString,
                    com.huayanglaobindriver.R.layout.layout_xgmdd_item,
                    arrayOf("name", "address"),
                    intArrayOf(com.huayanglaobindriver.R.id.poi_field_id, com.huayanglaobindriver.R.id.poi_value_id)
                )
                Log.e("onTextChanged", poiList.toString())
                val mddrv: ListView = findViewById(R.id.recycler_mdd)
                mddrv.setAdapter(aAdapter)
                aAdapter.notifyDataSetChanged()

            }
        } else
            Toast.makeText(this, "请输入地点", Toast.LENGTH_SHORT).show()
    }


}
