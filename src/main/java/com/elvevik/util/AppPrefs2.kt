/*
 * Persists the app's session and configuration values in the AppPrefs key-value store and reads
 * them back, each property or setter tied to one fixed key string. Complex responses are stored as
 * JSON text through toJson and decoded on every read with CommonConfig.fromJson or Gson, so each
 * read builds a fresh object and edits to it are not saved until written back. saveLogin fans one
 * LoginResp out into many keys that later getters such as driverId, jobNumber, tenantId, username,
 * dRCode and orderId read, so those return login data only after a login has been saved. Key
 * strings must stay exactly as written because values saved earlier are found only by them.
 */
package com.elvevik.util

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.elvevik.data.procotol.AdminParamsResp
import com.elvevik.data.procotol.AllJfguizeResp
import com.elvevik.data.procotol.AllMoneyData
import com.elvevik.data.procotol.CommonConfig
import com.elvevik.data.procotol.LoginResp
import com.elvevik.data.procotol.OrderResp
import com.elvevik.data.procotol.WeilanPointsItemResp
import com.elvevik.utils.isNullOrEmpty
import com.elvevik.utils.ConvertUtils.parseDoubleOrZero

object AppPrefs2 {
    /**
     * Exposed as a plain static field so Java callers can write AppPrefs2.instance and reach the
     * same object Kotlin code reaches as AppPrefs2.
     */
    @JvmField val instance: AppPrefs2 = this

    /**
     * Decodes the "points" JSON array one element at a time into WeilanPointsItemResp objects with
     * Gson; an empty or missing value gives null rather than an empty list, and a stored value
     * that is not a JSON array makes asJsonArray throw.
     */
    fun getPointsItems(): MutableList<WeilanPointsItemResp>? {
        val pointsString = AppPrefs.instance.getString("points")
        return if (!isNullOrEmpty(pointsString)) {
            val gson = Gson()
            val list: MutableList<WeilanPointsItemResp> = ArrayList()
            for (je in JsonParser().parse(pointsString).asJsonArray) {
                val resp: WeilanPointsItemResp = gson.fromJson(je, WeilanPointsItemResp::class.java)
                list.add(resp)
            }

            list
        } else {
            null
        }
    }

    fun setPoints(pointsString: String?) {
        AppPrefs.instance.putString("points", pointsString)
    }

    var points: String?
        get() = AppPrefs.instance.getString("points")
        /**
         * The setter is renamed for the JVM because its default name setPoints would clash with
         * the explicit setPoints function taking the same String? parameter; Kotlin callers still
         * assign points normally.
         */
        @JvmName("points") set(value) = setPoints(value)

    /**
     * Re-parses the stored JSON on every access; nothing is cached between reads.
     */
    @get:JvmName("pointsItems") val pointsItems get() = getPointsItems()

    val tel: String?
        get() = AppPrefs.instance.getString("tel")
    /**
     * Explicit getters like this one are renamed on the JVM, here to tel(), so they do not clash
     * with the property's generated getTel(); both return the same stored value.
     */
    @JvmName("tel") fun getTel() = tel

    fun setTel(tel: String?) {
        AppPrefs.instance.putString("tel", tel)
    }


    val cost: String
        get() = AppPrefs.instance.getString("cost")
    @JvmName("cost") fun getCost() = cost

    /**
     * Decoded from the "AdminParamsResp" key on every read, so repeated reads give separate
     * objects.
     */
    val adminParams: AdminParamsResp?
        get() = CommonConfig.fromJson<AdminParamsResp>(
            AppPrefs.instance.getString("AdminParamsResp"),
            AdminParamsResp::class.java
        )
    @JvmName("adminParams") fun getAdminParams() = adminParams

    /**
     * A null response leaves the earlier stored value in place; only a non-null one overwrites it.
     */
    fun setAdminParams(resp: AdminParamsResp?) {
        if (resp != null) AppPrefs.instance.putString(
            "AdminParamsResp",
            resp.toJson()
        )
    }

    /**
     * Writes the two keys read back by waitingTimeBase and cost, so both values are replaced
     * together.
     */
    fun setWaitingTimeAndCost(waitingtimebase: String?, cost: String?) {
        AppPrefs.instance.putString("waitingtimebase", waitingtimebase)
        AppPrefs.instance.putString("cost", cost)
    }

    fun setAllJifeiRule(resp: AllJfguizeResp) {
        AppPrefs.instance.putString("AlljifeiGuize", resp.toJson())
    }

    val allJifeiRule: AllJfguizeResp?
        get() = CommonConfig.fromJson<AllJfguizeResp>(
            AppPrefs.instance.getString("AlljifeiGuize"),
            AllJfguizeResp::class.java
        )
    @JvmName("allJifeiRule") fun getAllJifeiRule() = allJifeiRule


    fun setElieTianqiData(resp: AdminParamsResp?) {
        if (resp != null) AppPrefs.instance.putString(
            "ElieTianqiData",
            resp.toJson()
        )
    }

    /**
     * Unlike setElieTianqiData, assigning null here clears the stored value.
     */
    var elieTianqiData: AdminParamsResp?
        get() = CommonConfig.fromJson<AdminParamsResp>(
            AppPrefs.instance.getString("ElieTianqiData"),
            AdminParamsResp::class.java
        )
        @JvmName("elieTianqiData") set(value) = AppPrefs.instance.putString("ElieTianqiData", value?.toJson())
    @JvmName("elieTianqiData") fun getElieTianqiData() = elieTianqiData

    fun setAllMoneyData(data: AllMoneyData) {
        AppPrefs.instance.putString("allMoneyData", data.toJson())
    }

    var allMoneyData: AllMoneyData?
        get() = CommonConfig.fromJson<AllMoneyData>(AppPrefs.instance.getString("allMoneyData"), AllMoneyData::class.java)
        /**
         * The setter forces the value non-null, so assigning null throws instead of clearing the
         * key; a non-null value is stored through setAllMoneyData.
         */
        @JvmName("allMoneyData") set(value) = setAllMoneyData(value!!)

    /**
     * Coordinates are stored as text; longitude and latitude turn them back into Double through
     * parseDoubleOrZero.
     */
    fun setLocation(longitude: String?, latitude: String?) {
        AppPrefs.instance.putString("MyLocationLong", longitude)
        AppPrefs.instance.putString("MyLocationLati", latitude)
    }


    fun setMoney(str: String?) {
        AppPrefs.instance.putString("money", str)
    }

    val money: String?
        get() = AppPrefs.instance.getString("money")

    val driverPhone: String?
        get() = AppPrefs.instance.getString("DriverPhone")


    val driverId: String
        get() = AppPrefs.instance.getString("driverId")
    @JvmName("driverId") fun getDriverId() = driverId


    // 登录信息
    fun setLoginCredentials(login: String?, pwd: String?) {
        AppPrefs.instance.putString("LgPhone", login)
        AppPrefs.instance.putString("LgPassWord", pwd)
    }

    /**
     * Clears by writing empty strings to both keys rather than removing them.
     */
    fun clearLoginCredentials() {
        setLoginCredentials("", "")
    }

    /**
     * Reads the key spelled "adress", which setAddress writes; both sides must keep that spelling.
     */
    val address: String?
        get() = AppPrefs.instance.getString("adress")
    @JvmName("address") fun getAddress() = address

    fun setAddress(address: String?) {
        AppPrefs.instance.putString("adress", address)
    }

    val longitude: Double
        get() = parseDoubleOrZero(AppPrefs.instance.getString("MyLocationLong"))

    val latitude: Double
        get() = parseDoubleOrZero(AppPrefs.instance.getString("MyLocationLati"))
    @JvmName("longitude") fun getLongitude() = longitude
    @JvmName("latitude") fun getLatitude() = latitude

    val jobNumber: String
        get() = AppPrefs.instance.getString("jobnumber")

    fun setCountyId(countyId: String?) {
        AppPrefs.instance.putString("countyid", countyId)
    }

    val countyId: String
        get() = AppPrefs.instance.getString("countyid")

    fun setTypeList(typeList: String?) {
        AppPrefs.instance.putString("leixing", typeList)
    }

    val typeList: MutableList<String>?
        get() {
            val typeString = AppPrefs.instance.getString("leixing")
            // Splits the comma-separated text written by setTypeList, so "1,3" gives ["1", "3"];
            // an empty or missing value gives null.
            return if (!isNullOrEmpty(typeString)) {
                typeString.split(",") as MutableList<String>
            } else {
                null
            }
        }

    fun setServiceTypeList(serviceTypeList: String?) {
        AppPrefs.instance.putString("servicetype", serviceTypeList)
    }

    val serviceTypeList: MutableList<String>?
        get() {
            // Same split as typeList, on the "servicetype" key that saveLogin also fills from the
            // login response's servicetype through toString.
            val typeString = AppPrefs.instance.getString("servicetype")
            return if (!isNullOrEmpty(typeString)) {
                typeString.split(",") as MutableList<String>
            } else {
                null
            }
        }
    @JvmName("serviceTypeList") fun getServiceTypeList() = serviceTypeList

    fun setIsShouxian(isShouxian: String?) {
        AppPrefs.instance.putString("IsShouxian", isShouxian)
    }

    val isShouxian: String
        get() = AppPrefs.instance.getString("IsShouxian")

    fun setParam43(param43: String?) {
        AppPrefs.instance.putString("paraname43", param43)
    }

    val param43: String
        get() = AppPrefs.instance.getString("paraname43")

    /**
     * The server base URL chosen on the switch screen; ApiClient reads it through getUrlType.
     */
    fun setUrlType(urlType: String?) {
        AppPrefs.instance.putString("urltypes", urlType)
    }

    fun getUrlType(): String = AppPrefs.instance.getString("urltypes")

    fun setCityId(cityId: String?) {
        AppPrefs.instance.putString("cityId", cityId)
    }

    val cityId: String
        get() = AppPrefs.instance.getString("cityId")

    fun setCity(city: String?) {
        AppPrefs.instance.putString("city", city)
    }

    val city: String
        get() = AppPrefs.instance.getString("city")

    /**
     * Alias of cityId: it reads the same "cityId" key that CityLocator.selectCity fills through
     * setCityId.
     */
    val cityCode: String
        get() = cityId

    fun setCustomerXuniNum(customerXuniNum: String?) {
        AppPrefs.instance.putString("customerXuniNum", customerXuniNum)
    }

    fun getCustomerXuniNum(): String {
        // Returns "" whenever StringUtils.isEmpty judges the stored value empty; otherwise the key
        // is read a second time and that value is returned.
        return if (StringUtils.isEmpty(AppPrefs.instance.getString("customerXuniNum"))) {
            ""
        } else {
            AppPrefs.instance.getString("customerXuniNum")
        }
    }

    var customerXuniNum: String
        @JvmName("customerXuniNum") get() = getCustomerXuniNum()
        /**
         * Getter and setter share one JVM name but differ in parameter count, so they stay
         * distinct overloads.
         */
        @JvmName("customerXuniNum") set(value) = setCustomerXuniNum(value)

    fun isPauseOrder(): Boolean {
        return AppPrefs.instance.getBoolean("IsPauseOrder")
    }

    fun setPauseOrder(pauseOrder: Boolean) {
        AppPrefs.instance.putBoolean("IsPauseOrder", pauseOrder)
    }

    fun isPauseCancelOrder(): Boolean {
        // The key keeps the spelling "IsPauseCancleOrder"; changing it would lose the flag already
        // stored.
        return AppPrefs.instance.getBoolean("IsPauseCancleOrder")
    }

    fun setPauseCancelOrder(pauseCancelOrder: Boolean) {
        AppPrefs.instance.putBoolean("IsPauseCancleOrder", pauseCancelOrder)
    }

    fun setToken(token: String?) {
        AppPrefs.instance.putString("token", token)
    }

    var token: String
        get() = AppPrefs.instance.getString("token")
        @JvmName("token") set(value) = setToken(value)

    fun setElecFence(elecFence: String?) {
        AppPrefs.instance.putString("elecFence", elecFence)
    }

    fun getUsername(): String {
        return AppPrefs.instance.getString("username")
    }
    @get:JvmName("username") val username get() = getUsername()


    fun getTenantId(): String {
        return AppPrefs.instance.getString("tenantid")
    }
    @get:JvmName("tenantId") val tenantId get() = getTenantId()

    var baiduFaceToken: String?
        get() = AppPrefs.instance.getString("BaiduFaceToken")
        set(phoneToken) = AppPrefs.instance.putString("BaiduFaceToken", phoneToken)


    val order: OrderResp get() {
        val orderRespJson = AppPrefs.instance.getString("order")
        // Decoded with a new Gson instance, matching saveOrder, which encodes with Gson rather
        // than toJson.
        return Gson().fromJson(orderRespJson, OrderResp::class.java)
    }

    fun saveOrder(order: OrderResp?) {
        val gson = Gson()
        // Gson writes a null order as the JSON text null.
        val orderRespJson = gson.toJson(order)
        AppPrefs.instance.putString("order", orderRespJson)
    }

    val waitingTimeBase: String
        get() = AppPrefs.instance.getString("waitingtimebase")
    @JvmName("waitingTimeBase") fun getWaitingTimeBase() = waitingTimeBase

    val cityName: String?
        get() = AppPrefs.instance.getString("cityname")


    val dRCode: String?
        get() = AppPrefs.instance.getString("DRcode")

    fun setOrderId(orderid: String?) {
        AppPrefs.instance.putString("orderid", orderid)
    }

    var orderId: String
        get() = AppPrefs.instance.getString("orderid")
        @JvmName("orderId") set(value) = setOrderId(value)
    @JvmName("orderId") fun getOrderId() = orderId

    var shouqianbaUrl: String?
        get() = AppPrefs.instance.getString("shouqianbaurl")
        set(url) = AppPrefs.instance.putString("shouqianbaurl", url)

    var baiduCardToken: String?
        get() = AppPrefs.instance.getString("BaiduCardToken")
        set(token) = AppPrefs.instance.putString("BaiduCardToken", token)

    fun saveLoginJson(resp: LoginResp) {
        AppPrefs.instance.putString("loginjson", resp.toJson())
    }

    fun saveLogin(resp: LoginResp) {
        // Stores the whole response as JSON first, then copies single fields into their own keys;
        // most fields overwrite even when null, but cityname and kfphone are written only when
        // non-null, so an earlier value survives a login that lacks them.
        saveLoginJson(resp)

        AppPrefs.instance.putString("orderid", resp.orderid)
        AppPrefs.instance.putString("state", resp.state)
        AppPrefs.instance.putString("workingstate", resp.workingstate)
        AppPrefs.instance.putString("certificate", resp.certificate)
        AppPrefs.instance.putString("balance", resp.balance)
        AppPrefs.instance.putString("jobnumber", resp.jobnumber)
        AppPrefs.instance.putString("servgrade", resp.servgrade)
        AppPrefs.instance.putString("safetytimes", resp.safetytimes)
        AppPrefs.instance.putString("url", resp.url)
        AppPrefs.instance.putString("parms", resp.parms)
        AppPrefs.instance.putString("parm3", resp.parm3)

        // Phone and user id go to "DriverPhone" and "driverId", the keys behind driverPhone and
        // driverId.
        AppPrefs.instance.putString("DriverPhone", resp.phone)
        AppPrefs.instance.putString("driverId", resp.userid)

        AppPrefs.instance.putString("tenantid", resp.tenantid)
        AppPrefs.instance.putString("username", resp.username)
        AppPrefs.instance.putString("DRcode", resp.DRcode)
        AppPrefs.instance.putString(
            "servicetype",
            resp.servicetype.toString()
        )
        if (resp.cityname != null) {
            AppPrefs.instance.putString("cityname", resp.cityname)
        }
        if (resp.kfphone != null) {
            AppPrefs.instance.putString("kfphone", resp.kfphone)
        }
    }

    /**
     * Rebuilds the full response saved by saveLoginJson; single fields can also be read from the
     * separate keys saveLogin writes.
     */
    fun getLogin(): LoginResp? {
        val loginRespJson = AppPrefs.instance.getString("loginjson")
        return CommonConfig.fromJson<LoginResp>(loginRespJson, LoginResp::class.java)
    }


}
