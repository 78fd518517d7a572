/*
 * Shows and edits the driver's home address. On create it fetches the saved address for the driver
 * id in AppPrefs2 and keeps its text, latitude and longitude in three fields. Tapping the address
 * opens ChoseAddressActivity, and the result it returns overwrites those fields. The change button
 * posts the three fields and closes the screen on a 200 reply. Both requests run in GlobalScope on
 * the main dispatcher, so their callbacks update views directly.
 */
package com.elvevik.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.huayanglaobindriver.R as LayoutR
import com.elvevik.base.ui.BaseUiActivity
import com.elvevik.data.procotol.CommonConfig
import com.elvevik.data.procotol.PostMyAddressReq
import com.elvevik.data.procotol.XgmddData
import com.elvevik.api.DriverApi
import com.elvevik.api2.ApiClient
import com.elvevik.utils.ConvertUtils
import com.elvevik.util.AppPrefs2
import kotlinx.android.synthetic.main.activity_myaddress.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MyAddressActivity : BaseUiActivity() {

    /**
     * These are the values submitAddress sends, set by whichever of loadAddress or
     * onActivityResult ran last; if neither sets them the coordinates stay 0.0 and are sent as
     * "0.0".
     */
    private var address = ""
    private var latitude = 0.0
    private var longitude = 0.0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutR.layout.activity_myaddress)
        titleBar?.setTitle("家庭地址")

        // The load only starts here and finishes asynchronously, so a tap on the bound views can
        // arrive before the fields are filled.
        loadAddress()
        bindListeners()
    }

    fun loadAddress() {
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val api = ApiClient.get().create(DriverApi::class.java)
                val driverId = AppPrefs2.driverId
                val resp = api.getResidentAddress(driverId)

                // Any code other than 200 leaves the fields untouched and shows the server's msg.
                if (resp.code == 200) {
                    val data = resp.data
                    address = data.resident
                    // Server field apx holds latitude and apy holds longitude; submitAddress
                    // writes them back in the same pairing.
                    latitude = ConvertUtils.parseDoubleOrZero(data.apx)
                    longitude = ConvertUtils.parseDoubleOrZero(data.apy)
                    tv_myaddress.text = address
                } else Toast.makeText(this@MyAddressActivity, resp.msg, Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                // request errors show an error; the loading dialog is still closed
                Toast.makeText(this@MyAddressActivity, "服务器错误", Toast.LENGTH_SHORT).show()
            } finally {
                dismissLoading()
            }
        }
    }

    private fun bindListeners() {
        tv_myaddress.setOnClickListener {
            val intent = Intent(this, ChoseAddressActivity::class.java)
            intent.putExtra("title", "家庭地址")
            // Request code 100 is matched in onActivityResult together with result code 2000.
            startActivityForResult(intent, 100)
        }

        bt_myaddress_change.setOnClickListener {
            // The check reads the view's text, while the request sends the address field; both are
            // set together wherever the address changes.
            if (ConvertUtils.isEmpty(tv_myaddress.text.toString())) {
                Toast.makeText(this, "地址不能为空", Toast.LENGTH_SHORT).show()
            } else {
               submitAddress()
            }
        }
    }

   fun submitAddress(){
        showLoadingDialog("提交中请稍后")
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val req = PostMyAddressReq().apply {
                    id = AppPrefs2.driverId
                    resident = address
                    apx = latitude.toString()
                    apy = longitude.toString()
                }

                val api = ApiClient.get().create(DriverApi::class.java)
                val resp = api.saveAddress(req)

                if (resp.code == 200) {
                    Toast.makeText(this@MyAddressActivity, "上传成功", Toast.LENGTH_SHORT).show()
                    finish()
                } else Toast.makeText(this@MyAddressActivity, resp.msg, Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                // request errors show an error; the loading dialog is still closed
                Toast.makeText(this@MyAddressActivity, "服务器错误", Toast.LENGTH_SHORT).show()
            } finally {
                dismissLoading()
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result with any other pair of codes is ignored, and the earlier values remain.
        if (resultCode == 2000 && requestCode == 100) {
            data?.let {
                // The !! makes a reply without pointData, or with a null point, throw here.
                val json = it.getStringExtra("pointData")!!
                val point = CommonConfig.fromJson(json, XgmddData::class.java)
                latitude = point.point!!.latitude
                longitude = point.point!!.longitude
                // Address and name are joined with no separator, so "Main St 5" and "Depot" give
                // "Main St 5Depot".
                address = point.address + point.name
                tv_myaddress.text = address
            }
        }
    }

}
