/*
 * Resolves a city name to its id from the bundled area JSON and stores both through AppPrefs2, and
 * starts LocationService while keeping the caller's listener in mLocationListener.
 * mLocationListener is lateinit, so reading it before startLocation has run throws.
 */
package com.elvevik.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.annotation.RequiresApi
import com.alibaba.fastjson.JSON
import com.amap.api.location.AMapLocation
import com.huayanglaobindriver.R
import com.elvevik.common.BaseApplication
import com.elvevik.data.procotol.CityEntity
import com.elvevik.service.LocationService
import org.json.JSONException
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.nio.charset.StandardCharsets

object CityLocator {
    val instance get() = this
    lateinit var mLocationListener: LocationListener
    private var cityDatas: List<CityEntity> = ArrayList()

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private fun readAreaJson(): String {
        val builder = StringBuilder()

        try {
            val context = BaseApplication.context
            val `is` = context.getResources().openRawResource(R.raw.area)
            val output = ByteArrayOutputStream()
            val buffer = ByteArray(1024)
            var length = `is`.read(buffer)

            while (length != -1) {
                output.write(buffer, 0, length)
                length = `is`.read(buffer)
            }
            // decode once so multi-byte characters split across reads stay intact
            builder.append(String(output.toByteArray(), StandardCharsets.UTF_8))

            `is`.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return builder.toString()
    }


    @SuppressLint("NewApi")
    fun selectCity(cityName: String) {
        try {
            if (readAreaJson() != null) {
                // readAreaJson runs again here, so the resource is opened and read a second time
                // for the parse.
                val jsonChengshi = JSONObject(readAreaJson()).getJSONArray("city")
                cityDatas =
                    JSON.parseArray(jsonChengshi.toString(), CityEntity::class.java)

                // Every entry whose text equals cityName writes its id, so with duplicate names
                // the last match wins; with no match nothing is stored and earlier values stay.
                for (i in cityDatas.indices) {
                    if (cityDatas[i].getText() == cityName) {
                        val cityid = cityDatas[i].getId()
                        AppPrefs2.setCityId(cityid)
                        AppPrefs2.setCity(cityName)
                    }
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun startLocation(context: Context, listener: LocationListener) {
        val intent = Intent(context, LocationService::class.java)
        // From Android 8.0 a background app must use startForegroundService, and the started
        // service then has to call startForeground within a few seconds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent)
        } else {
            context.startService(intent)
        }
        mLocationListener = listener
    }

    /**
     * 定位监听
     */
    interface LocationListener {
        fun onLocation(location: AMapLocation?)

    }
}
