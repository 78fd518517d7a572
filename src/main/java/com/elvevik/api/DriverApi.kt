/*
 * Declares the HTTP endpoints as Retrofit methods in three call styles. rx.Observable methods send
 * only when subscribed, suspend methods run in a coroutine and return the decoded body, and the
 * two Call methods run when executed or enqueued. Replies decode into BaseResp<T>, BaseListResp<T>
 * or BaseNoDataResp, so success is read from the envelope's code rather than only the HTTP status.
 * Several paths are declared more than once with different reply types or call styles. A nullable
 * @Query argument passed as null is left out of the URL entirely.
 */
package com.elvevik.api

import com.elvevik.data.procotol.AdminParamsResp
import com.elvevik.data.procotol.AllJfguizeResp
import com.elvevik.data.procotol.AuthenReq
import com.elvevik.data.procotol.BankMsgResp
import com.elvevik.data.procotol.BaoDanReq
import com.elvevik.data.procotol.BaocunMoneyReq
import com.elvevik.data.procotol.BaoxiaoReq
import com.elvevik.data.procotol.BaseListResp
import com.elvevik.data.procotol.BaseNoDataResp
import com.elvevik.data.procotol.BaseResp
import com.elvevik.data.procotol.ChangePwdReq
import com.elvevik.data.procotol.ChangeZhongdianReq
import com.elvevik.data.procotol.ChuangjianDdReq
import com.elvevik.data.procotol.ClearPhoneReq
import com.elvevik.data.procotol.DengDaiGuizeResp
import com.elvevik.data.procotol.DituResp
import com.elvevik.data.procotol.DriverInfoResp
import com.elvevik.data.procotol.DriverResp
import com.elvevik.data.procotol.FirstBaodanResp
import com.elvevik.data.procotol.GonggaoResp
import com.elvevik.data.procotol.InSpectDriverResp
import com.elvevik.data.procotol.JudanLiyouListResp
import com.elvevik.data.procotol.KeHujlLsddResp
import com.elvevik.data.procotol.KehuJlLsDdReq
import com.elvevik.data.procotol.KfjlXqResp
import com.elvevik.data.procotol.LiushuiListResp
import com.elvevik.data.procotol.LoginReq
import com.elvevik.data.procotol.LoginResp
import com.elvevik.data.procotol.MoneyMxResp
import com.elvevik.data.procotol.MyMoneyResp
import com.elvevik.data.procotol.NearbyTeamResp
import com.elvevik.data.procotol.OrderListResp
import com.elvevik.data.procotol.OrderResp
import com.elvevik.data.procotol.PingjiaResp
import com.elvevik.data.procotol.PostFileInfo
import com.elvevik.data.procotol.PostLocationReq
import com.elvevik.data.procotol.PostMoneyDataReq
import com.elvevik.data.procotol.PostMyAddressReq
import com.elvevik.data.procotol.PostOrderIdReq
import com.elvevik.data.procotol.PostSqYewuyuanReq
import com.elvevik.data.procotol.PrePayIdResp
import com.elvevik.data.procotol.QueDingMoneyReq
import com.elvevik.data.procotol.ShouYeResp
import com.elvevik.data.procotol.ShouqianbaUrlReq
import com.elvevik.data.procotol.ShouqianbaUrlResp
import com.elvevik.data.procotol.ShouruBaobiaoResp
import com.elvevik.data.procotol.StartOrderReq
import com.elvevik.data.procotol.StartOrderResp
import com.elvevik.data.procotol.TingDanReportResp
import com.elvevik.data.procotol.TixianChongzhiReq
import com.elvevik.data.procotol.WeilanPointsResp
import com.elvevik.data.procotol.WriteCustomerInfoReq
import com.elvevik.data.procotol.YaoqingListResp
import com.elvevik.data.procotol.YaoqingResp
import com.elvevik.data.procotol.YaoqingTixianReq
import com.elvevik.data.procotol.YouHuiquanResp
import com.elvevik.data.procotol.YwyGuanliShouyeResp
import com.elvevik.data.procotol.getAddressResp
import com.elvevik.data.procotol.getDengDaiGuiZeReq
import com.elvevik.data.procotol.getDriverPhbReq
import com.elvevik.data.procotol.getOrderMsgSucceseReq
import com.elvevik.data.procotol.getOrderTimeReq
import com.elvevik.data.procotol.getPhbResp
import com.elvevik.data.procotol.getPrePayIdReq
import com.elvevik.data.procotol.getTingdanReportReq
import com.elvevik.data.procotol.getVersionResp
import com.elvevik.data.procotol.getWeilanReq
import com.elvevik.data.procotol.kehujlResp

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.QueryMap
import rx.Observable

/**
 * Retrofit接口定义
 */
interface DriverApi {

    // 登录
    @POST("/login")
    fun loginAsync(@Body body: LoginReq): Observable<BaseNoDataResp>

    /**
     * Same path as loginAsync, but as a Kotlin suspend function the reply is decoded as LoginResp
     * instead of BaseNoDataResp, and the method has to be called from a coroutine. Because the path
     * starts with "/", it resolves against the host root and drops any path segment of the base URL. The
     * few paths in this interface written without a leading slash resolve relative to the base URL
     * instead, so adding or removing that slash changes where the request goes.
     */
    @POST("/login")
    suspend fun login(@Body body: LoginReq): LoginResp

    /**
     * 获取接单规则列表
     * 请求路径：/rule/lista
     * 请求方式：GET
     */
    @GET("/rule/lista")
    suspend fun listRules(@QueryMap map: Map<String, String>): BaseResp<AllJfguizeResp>

    // 第1个接口：提交代驾员信息
    @POST("/servicepersonal/edit")
    fun editServicePersonal(@Body body: AuthenReq): Observable<BaseNoDataResp>
    
    // 第2个接口：绑定openid
    @POST("servicepersonal/bindopenid")
    fun bindOpenId(@QueryMap map: Map<String, String>): Observable<BaseNoDataResp>

    // 解绑openid
    @POST("servicepersonal/unbundlingopenid")
    fun unbindOpenId(@Query("serviceid") serviceId: String?): Observable<BaseNoDataResp>

    // 获取服务器返回的预支付订单信息
    @POST("/order/pay")
    fun getPrePayId(@Body body: getPrePayIdReq): Observable<PrePayIdResp>
    
    // 司机接单
    @POST("/order/receiving")
    fun receiveOrderAsync(@Body body: StartOrderReq): Observable<BaseNoDataResp>
    
    // 提交订单状态并返回订单开始信息
    @POST("/order/receiving")
    suspend fun startOrder(@Body body: StartOrderReq): BaseResp<StartOrderResp>
    
    // 获取接单时长
    @POST("/order/gettime")
    suspend fun getOrderTime(@Body body: getOrderTimeReq): BaseNoDataResp
    
    // 首页数据：本月、当日营收，当日接单数，积分，在线时长
    @POST("/order/driver")
    suspend fun getHomeData(@QueryMap map: Map<String, String>): BaseResp<ShouYeResp>
    
    // 提交司机轨迹
    @POST("/trajectory")
    fun uploadLocation(@Body body: PostLocationReq): Call<BaseNoDataResp>

    // 发送行程费用数据
    @POST("/trajectory/send")
    suspend fun sendTrajectory(@Body body: PostMoneyDataReq): BaseNoDataResp

    // 获取附近的团队信息
    @POST("/trajectory/serviceid")
    fun getNearbyTeam(@Query("serviceid") serviceId: String?, @Query("newX") newX: String?, @Query("newY") newY: String?): Observable<BaseResp<NearbyTeamResp>>
    
    /**
     * 地图信息展示
     * 请求路径：/trajectory/info
     * 请求方式：POST
     */
    @POST("/trajectory/info")
    suspend fun getTrajectoryInfo(@Query("tenantid") tenantId: String?): BaseResp<DituResp>

    // 司机点击自助收款
    @POST("/uo/cashPayment")
    fun payByCash(@Body body: PostOrderIdReq): Observable<BaseNoDataResp>
    
    /**
     * Suspend call whose reply data is decoded as ShouqianbaUrlResp. The declared result is the
     * body type, not Response, so Retrofit throws a non-2xx reply as HttpException from the
     * coroutine. The caller has to catch it rather than inspect a status code.
     */
    @POST("/shouqianba/sqbpay")
    suspend fun requestPaymentUrl(@Body body: ShouqianbaUrlReq): BaseResp<ShouqianbaUrlResp>
    
    // 获取基于司机的订单信息
    @GET("/order/id")
    suspend fun getOrderById(@Query("id") orderId: String?): BaseResp<OrderResp>

    // 按服务人员获取订单列表
    @GET("/order/listByService")
    fun listOrdersByService(@Query("serviceId") serviceId: String?): Observable<OrderListResp>
    
    /**
     * 获取订单类型（显示进行中的订单）
     * 请求路径：/order/orderInfo/type
     * 请求方式：POST
     */
    @POST("/order/orderInfo/type")
    fun listOrdersByType(@QueryMap params: Map<String, String>): Observable<BaseListResp<OrderResp>>
    
    // 填写客户信息
    @POST("/order/edit")
    fun editCustomerInfo(@Body bean: WriteCustomerInfoReq): Observable<BaseNoDataResp>
    
    // 司机创建订单
    @POST("/order/create")
    fun createOrder(@Query("serviceid") serviceid: String?): Observable<BaseNoDataResp>

    // 司机新增订单
    @POST("/order/serviceadd")
    fun addServiceOrder(@Body body: ChuangjianDdReq): Observable<BaseResp<OrderResp>>

    // 停止订单
    @POST("/order/stop")
    fun stopOrder(@Query("serviceid") serviceId: String?): Observable<BaseNoDataResp>

    // 确认订单费用
    @POST("/order/costs")
    suspend fun confirmCosts(@Body body: QueDingMoneyReq): BaseNoDataResp

    // 保存行程费用
    @POST("/order/htinerar")
    suspend fun saveItinerary(@Body body: BaocunMoneyReq): BaseNoDataResp

    // 转单
    @GET("/myorder/transferOrder")
    suspend fun transferOrder(@Query("orderid") orderId: String?, @Query("serviceid") serviceId: String?): BaseNoDataResp

    /**
     * 修改终点
     * 请求路径：/order/edit
     * 请求方式：POST
     */
    @POST("/order/edit")
    suspend fun changeDestination(@Body bean: ChangeZhongdianReq): BaseNoDataResp
    
    /**
     * Shares path, method and body type with receiveOrderAsync, startOrder and the group near the
     * end of this interface. On the wire these calls differ only in the StartOrderReq fields the
     * caller sets, so the server cannot tell which method sent the request. Only the decoding
     * differs: startOrder reads BaseResp<StartOrderResp>, this one reads BaseNoDataResp, so any
     * data payload in the reply is not exposed here.
     */
    @POST("/order/receiving")
    suspend fun acceptOrder(@Body req: StartOrderReq): BaseNoDataResp
    
    // 确认订单接收成功
    @POST("/confirm/msg")
    suspend fun confirmOrderMessage(@Body req: getOrderMsgSucceseReq): BaseNoDataResp

    /**
     * 获取附近在线司机的接口
     * 请求路径：/trajectory/nearbyDriver4
     * 请求方式：POST
     */
    @POST("/trajectory/nearbyDriver4")
    suspend fun findNearbyDrivers(@QueryMap map: Map<String, String>): BaseResp<DriverResp>

    // 拒单理由列表
    @POST("/reason/list")
    fun listCancelReasons(): Observable<BaseListResp<JudanLiyouListResp>>
    
    // 司机取消订单
    @POST("/order/driverCancel")
    suspend fun cancelDriverOrder(@Query("id") orderId: String?): BaseNoDataResp
    
    /**
     * 提现接口
     * 请求路径：/withdrawal
     * 请求方式：POST
     */
    @POST("/withdrawal")
    fun submitWithdrawal(@Body bean: TixianChongzhiReq): Observable<BaseNoDataResp>

    // 提交报销
    @POST("/reimbursement")
    fun submitReimbursement(@Body req: BaoxiaoReq): Observable<BaseNoDataResp>
    
    /**
     * 获取围栏点信息列表
     * 请求路径：/enclosure/select1
     * 请求方式：POST
     */
    @POST("/enclosure/select1")
    suspend fun selectEnclosurePoints(@Body req: getWeilanReq): BaseListResp<WeilanPointsResp>
    
    /**
     * 获取当前店铺地址
     * 请求路径：/servicepersonal/selectResident
     * 请求方式：GET
     * 请求参数：id
     */
    @GET("/servicepersonal/selectResident")
    suspend fun getResidentAddress(@Query("id") driverId: String?): BaseResp<getAddressResp>
    
    // 首单报单信息
    @POST("/driverdf/custid")
    fun getFirstBaodan(@QueryMap map: Map<String, String>): Observable<BaseResp<FirstBaodanResp>>
    
    // 首单报单
    @POST("/driverdf")
    fun submitDriverDf(@Body req: BaoDanReq): Observable<BaseNoDataResp>

    // 获取听单状态
    @POST("/listenwater/listennumber")
    suspend fun getListenNumber(@QueryMap map: Map<String, String>): BaseNoDataResp

    // 切换听单状态
    @POST("/listenwater/newlistennumber")
    suspend fun getNewListenNumber(@QueryMap map: Map<String, String>): BaseResp<InSpectDriverResp>

    // 强制关闭听单状态
    @POST("/listenwater/stoplisten")
    suspend fun stopListen(@QueryMap map: Map<String, String>): BaseNoDataResp

    // 点击确认离店，今日听单报表和累计听单报表
    @POST("/listenwater/info")
    suspend fun getListenReport(@Body req: getTingdanReportReq): BaseResp<TingDanReportResp>

    /**
     * 司机排行榜
     * 请求路径：/myorder/driverRank
     * 请求方式：POST
     */
    @POST("/myorder/driverRank")
    suspend fun getDriverRanking(@Body req: getDriverPhbReq): BaseResp<getPhbResp>

    // 获取店铺签到状态
    @POST("/carstate/out")
    fun reportCarOut(@QueryMap map: Map<String, String>): Observable<BaseNoDataResp>
    
    // 获取等待规则
    @POST("/waitfor/lista")
    suspend fun getWaitingRules(@Body req: getDengDaiGuiZeReq): BaseResp<DengDaiGuizeResp>
    
    /**
     * 我的-司机优惠券模块
     * 请求路径：customercoupon/selectCouponById
     * 请求方式：GET
     */
    @GET("customercoupon/selectCouponById")
    suspend fun listCustomerCoupons(@QueryMap map: Map<String, String>): BaseListResp<YouHuiquanResp>

    /**
     * 我的-银行卡
     * 请求路径：/servicepersonal/bank
     * 请求方式：POST
     */
    @POST("/servicepersonal/bank")
    fun getBankInfo(@Query("id") driverId: String?): Observable<BaseResp<BankMsgResp>>

    // 我的钱包
    @POST("/wallet/userid")
    fun getMyWallet(@Query("userid") userId: String?): Observable<BaseResp<MyMoneyResp>>

    // 司机收入报表
    @POST("/wallet/selectDriverIncome")
    suspend fun getDriverIncomeReport(@Query("userid") userId: String?, @Query("date") date: String?): BaseResp<ShouruBaobiaoResp>
    
    /**
     * 钱包明细
     * 请求路径：/walletdetailed/walletd
     * 请求参数：walletd
     */
    @POST("/walletdetailed/walletd")
    fun listWalletDetails(@Query("walletd") walletd: String?): Observable<BaseListResp<MoneyMxResp>>
    
    // 司机申请提现
    @POST("/ommissiaccount/updateOmmissiaccount")
    suspend fun updateCommissionAccount(@Body req: YaoqingTixianReq): BaseNoDataResp
    
    // 流水记录
    @POST("/relationship/selectRecord")
    suspend fun getInviteRecords(@Query("recomid") recomId: String?, @Query("retype") reType: String?): BaseListResp<LiushuiListResp>
    
    // 邀请列表
    @POST("/relationship/selcetByRecomidInfo1")
    suspend fun selectInvitesByRecomId(@Query("recomid") recomId: String?, @Query("retype") reType: String?): BaseResp<YaoqingListResp>

    // 司机邀请统计
    @POST("/relationship/recomid")
    fun getRecommendInfo(@Query("recomid") recomId: String?, @Query("retype") reType: String?): Observable<BaseResp<YaoqingResp>>

    // 第一次首页展示的接口
    @POST("/parameter/parameter")
    suspend fun getAdminParams(@Query("tenantid") tenantid: String?): BaseResp<AdminParamsResp>
    
    /**
     * 修改司机联系方式
     * 请求路径：/servicepersonal/updateTel
     * 请求方式：POST
     */
    @POST("/servicepersonal/updateTel")
    fun updateDriverTel(@Query("driverid") driverId: String?, @Query("tel") newTel: String?): Observable<BaseNoDataResp>
    /**
     * 司机-业务员关系查询接口
     * 请求路径：salesmanrelati/select
     * 请求方式：POST
     */
    @POST("salesmanrelati/select")
    fun selectSalesmanRelation(@Query("driverid") driverId: String?): Observable<BaseResp<YwyGuanliShouyeResp>>
    
    /**
     * 司机-业务员关系客户绑定接口
     * 请求路径：/servicepersonal/edit1
     * 请求方式：POST
     */
    @POST("/servicepersonal/edit1")
    fun editSalesmanInfo(@Body req: PostSqYewuyuanReq): Observable<BaseNoDataResp>
    
    //修改服务密码
    @POST("/servicepersonal/updateServicePwd")
    fun updateServicePassword(@QueryMap map: Map<String, String>): Observable<BaseNoDataResp>

    // 修改密码
    @POST("/message/updatePwd")
    fun updatePassword(@Body req: ChangePwdReq): Observable<BaseNoDataResp>

    // 发送修改密码验证码
    @POST("/message/uppwdsend")
    fun sendPasswordUpdateCode(@QueryMap map: Map<String, String>): Observable<BaseNoDataResp>

    // 发送短信
    @POST("/msg/send")
    fun sendMsg(@QueryMap map: Map<String, String>): Call<BaseNoDataResp>

    // 发送消息
    @POST("/message/send")
    fun sendMessage(@QueryMap map: Map<String, String>): Observable<BaseNoDataResp>

    /**
     * Sends the same path and query map as sendMessage, so the request on the wire is identical.
     * This form suspends and hands back BaseNoDataResp directly, while sendMessage wraps it in an
     * Observable that sends nothing until subscribed.
     */
    @POST("/message/send")
    suspend fun sendMessageInApp(@QueryMap map: Map<String, String>): BaseNoDataResp
    
    // 更换设备：解绑账号当前的设备
    @POST("/servicepersonal/edit2")
    suspend fun clearPhone(@Body bean: ClearPhoneReq): BaseNoDataResp

    // 设置我的家庭住址
    @POST("/servicepersonal/address")
    suspend fun saveAddress(@Body req: PostMyAddressReq): BaseNoDataResp
    
    /**
     * 接口获取公告信息
     * 请求路径：/publish/driverSelect
     * 请求方式：POST
     */
    @POST("/publish/driverSelect")
    suspend fun getAnnouncement(@Query("tenantid") tenantid: String?): BaseResp<GonggaoResp>

    // 获取评价列表
    @POST("/driverevaluation/Custdrivere")
    fun getDriverReviews(@QueryMap map: Map<String, String>): Observable<BaseListResp<PingjiaResp>>

    /**
     * 客户查询接口
     * 客户手机号码
     * 请求路径：/salesmanrelati/select1
     * 请求方式：POST
     */
    @POST("/salesmanrelati/select1")
    fun selectSalesmanCustomer(@Query("driverid") driverId: String?): Observable<BaseResp<kehujlResp>>

    // 获取司机的信息
    @POST("/servicepersonal/id")
    fun getDriverInfo(@Query("id") driverId: String?): Observable<BaseResp<DriverInfoResp>>

    // 获取司机认证信息
    @POST("/servicepersonal/id")
    suspend fun getDriverAuthInfo(@Query("id") driverId: String?): BaseResp<AuthenReq>

    /**
     * 客户和接单的订单情况展示(客户记录历史订单信息)
     * 请求路径：/salesmanrelati/select3
     * 请求方式：POST
     */
    @POST("/salesmanrelati/select3")
    suspend fun getCustomerOrderHistory(@Body body: KehuJlLsDdReq): BaseResp<KeHujlLsddResp>

    /**
     * 客户记录详情
     * 请求路径：/salesmanrelati/select2
     * 请求方式：POST
     */
    @POST("/salesmanrelati/select2")
    suspend fun getCustomerDetail(@Query("driverid") driverId: String?, @Query("custMid") custMid: String?): BaseResp<KfjlXqResp>

    // 获取提示消息
    @POST("/message/selectFlag")
    suspend fun getMessageFlag(@Query("type") type: String?, @Query("apptype") apptype: String?, @Query("gsid") gsid: String?): BaseResp<getVersionResp>

    // 获取更新消息
    @POST("/update/selectFlag")
    suspend fun checkAppUpdate(@Query("type") type: String?, @Query("apptype") apptype: String?, @Query("gsid") gsid: String?): BaseResp<getVersionResp>

    /**
     * Sends the same request as acceptOrder and receiveOrder. Which order action the server
     * performs depends only on the StartOrderReq contents.
     */
    @POST("/order/receiving")
    suspend fun takeOrder(@Body req: StartOrderReq): BaseNoDataResp

    // 以下接口均向 /order/receiving 提交订单状态
    @POST("/order/receiving")
    suspend fun receiveOrder(@Body req: StartOrderReq): BaseNoDataResp

    /**
     * Identical to receiveOrder in path, body and reply type, so choosing between these
     * methods changes nothing in the request.
     */
    @POST("/order/receiving")
    suspend fun pickUpOrder(@Body req: StartOrderReq): BaseNoDataResp

    /**
     * Same request and reply decoding as receiveOrder. The status being reported is carried
     * only in the body.
     */
    @POST("/order/receiving")
    suspend fun endTrip(@Body req: StartOrderReq): BaseNoDataResp

    /**
     * Same request and reply decoding as receiveOrder. The status being reported is carried
     * only in the body.
     */
    @POST("/order/receiving")
    suspend fun confirmOrder(@Body req: StartOrderReq): BaseNoDataResp

    /**
     * Same request and reply decoding as receiveOrder. A status change is carried only in the
     * StartOrderReq body, since nothing in the path or query marks it.
     */
    @POST("/order/receiving")
    suspend fun claimOrder(@Body req: StartOrderReq): BaseNoDataResp
    
    // 司机撤回订单
    @POST("/order/driverCancel1")
    suspend fun cancelDriverOrderV1(@Query("id") orderId: String?): BaseNoDataResp

    // 上传文件
    @Multipart
    @POST("/file/upload")
    suspend fun uploadFile(@Part file: MultipartBody.Part, @Part("id") id: RequestBody, @Part("filetype") fileType: RequestBody): BaseResp<PostFileInfo>

    /**
     * Sends exactly the same multipart request as uploadFile and decodes the same
     * BaseResp<PostFileInfo>. The file part has no name in its annotation, so the
     * MultipartBody.Part passed in must carry its own form-data name and filename. The id and
     * filetype parts take their names from the annotations and their media type from each
     * RequestBody.
     */
    @Multipart
    @POST("/file/upload")
    suspend fun uploadAttachment(@Part file: MultipartBody.Part, @Part("id") id: RequestBody, @Part("filetype") fileType: RequestBody): BaseResp<PostFileInfo>
}
