package com.elvevik.api;

import com.elvevik.data.procotol.AdminParamsResp;
import com.elvevik.data.procotol.AllJfguizeResp;
import com.elvevik.data.procotol.AuthenReq;
import com.elvevik.data.procotol.BankMsgResp;
import com.elvevik.data.procotol.BaoDanReq;
import com.elvevik.data.procotol.BaocunMoneyReq;
import com.elvevik.data.procotol.BaoxiaoReq;
import com.elvevik.data.procotol.BaseListResp;
import com.elvevik.data.procotol.BaseNoDataResp;
import com.elvevik.data.procotol.BaseResp;
import com.elvevik.data.procotol.ChangePwdReq;
import com.elvevik.data.procotol.ChangeZhongdianReq;
import com.elvevik.data.procotol.ChuangjianDdReq;
import com.elvevik.data.procotol.ClearPhoneReq;
import com.elvevik.data.procotol.DengDaiGuizeResp;
import com.elvevik.data.procotol.DituResp;
import com.elvevik.data.procotol.DriverInfoResp;
import com.elvevik.data.procotol.DriverResp;
import com.elvevik.data.procotol.FirstBaodanResp;
import com.elvevik.data.procotol.GonggaoResp;
import com.elvevik.data.procotol.InSpectDriverResp;
import com.elvevik.data.procotol.JudanLiyouListResp;
import com.elvevik.data.procotol.KeHujlLsddResp;
import com.elvevik.data.procotol.KehuJlLsDdReq;
import com.elvevik.data.procotol.KfjlXqResp;
import com.elvevik.data.procotol.LiushuiListResp;
import com.elvevik.data.procotol.LoginReq;
import com.elvevik.data.procotol.LoginResp;
import com.elvevik.data.procotol.MoneyMxResp;
import com.elvevik.data.procotol.MyMoneyResp;
import com.elvevik.data.procotol.NearbyTeamResp;
import com.elvevik.data.procotol.OrderListResp;
import com.elvevik.data.procotol.OrderResp;
import com.elvevik.data.procotol.PingjiaResp;
import com.elvevik.data.procotol.PostFileInfo;
import com.elvevik.data.procotol.PostLocationReq;
import com.elvevik.data.procotol.PostMoneyDataReq;
import com.elvevik.data.procotol.PostMyAddressReq;
import com.elvevik.data.procotol.PostOrderIdReq;
import com.elvevik.data.procotol.PostSqYewuyuanReq;
import com.elvevik.data.procotol.PrePayIdResp;
import com.elvevik.data.procotol.QueDingMoneyReq;
import com.elvevik.data.procotol.ShouYeResp;
import com.elvevik.data.procotol.ShouqianbaUrlReq;
import com.elvevik.data.procotol.ShouqianbaUrlResp;
import com.elvevik.data.procotol.ShouruBaobiaoResp;
import com.elvevik.data.procotol.StartOrderReq;
import com.elvevik.data.procotol.StartOrderResp;
import com.elvevik.data.procotol.TingDanReportResp;
import com.elvevik.data.procotol.TixianChongzhiReq;
import com.elvevik.data.procotol.WeilanPointsResp;
import com.elvevik.data.procotol.WriteCustomerInfoReq;
import com.elvevik.data.procotol.YaoqingListResp;
import com.elvevik.data.procotol.YaoqingResp;
import com.elvevik.data.procotol.YaoqingTixianReq;
import com.elvevik.data.procotol.YouHuiquanResp;
import com.elvevik.data.procotol.YwyGuanliShouyeResp;
import com.elvevik.data.procotol.getAddressResp;
import com.elvevik.data.procotol.getDengDaiGuiZeReq;
import com.elvevik.data.procotol.getDriverPhbReq;
import com.elvevik.data.procotol.getOrderMsgSucceseReq;
import com.elvevik.data.procotol.getOrderTimeReq;
import com.elvevik.data.procotol.getPhbResp;
import com.elvevik.data.procotol.getPrePayIdReq;
import com.elvevik.data.procotol.getTingdanReportReq;
import com.elvevik.data.procotol.getVersionResp;
import com.elvevik.data.procotol.getWeilanReq;
import com.elvevik.data.procotol.kehujlResp;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import java.util.Map;

import kotlin.coroutines.Continuation;

/**
 * Retrofit接口定义
 */
public interface DriverApi {

    // 登录
    @POST("/login")
    Call<BaseNoDataResp> loginAsync(@Body LoginReq body);

    /**
     * Same path as loginAsync, but Retrofit treats the trailing Continuation as a Kotlin suspend
     * function. The Object return carries no type, the reply is decoded as LoginResp instead of
     * BaseNoDataResp, and the method has to be called from a coroutine. Because the path starts
     * with "/", it resolves against the host root and drops any path segment of the base URL. The
     * few paths in this interface written without a leading slash resolve relative to the base URL
     * instead, so adding or removing that slash changes where the request goes.
     */
    @POST("/login")
    Object login(@Body LoginReq body, Continuation<? super LoginResp> continuation);

    /**
     * 获取接单规则列表
     * 请求路径：/rule/lista
     * 请求方式：GET
     */
    @GET("/rule/lista")
    Object listRules(@QueryMap Map<String, String> map, Continuation<? super BaseResp<AllJfguizeResp>> continuation);

    // 第1个接口：提交代驾员信息
    @POST("/servicepersonal/edit")
    Call<BaseNoDataResp> editServicePersonal(@Body AuthenReq body);
    
    // 第2个接口：绑定openid
    @POST("servicepersonal/bindopenid")
    Call<BaseNoDataResp> bindOpenId(@QueryMap Map<String, String> map);

    // 解绑openid
    @POST("servicepersonal/unbundlingopenid")
    Call<BaseNoDataResp> unbindOpenId(@Query("serviceid") String serviceId);

    // 获取服务器返回的预支付订单信息
    @POST("/order/pay")
    Call<PrePayIdResp> getPrePayId(@Body getPrePayIdReq body);
    
    // 司机接单
    @POST("/order/receiving")
    Call<BaseNoDataResp> receiveOrderAsync(@Body StartOrderReq body);
    
    // 提交订单状态并返回订单开始信息
    @POST("/order/receiving")
    Object startOrder(@Body StartOrderReq body, Continuation<? super BaseResp<StartOrderResp>> continuation);
    
    // 获取接单时长
    @POST("/order/gettime")
    Object getOrderTime(@Body getOrderTimeReq body, Continuation<? super BaseNoDataResp> continuation);
    
    // 获取推送的代驾订单信息
    @POST("/order/driver")
    Object getDriverOrder(@QueryMap Map<String, String> map, Continuation<? super BaseResp<ShouYeResp>> continuation);
    
    // 提交司机轨迹
    @POST("/trajectory")
    Call<BaseNoDataResp> uploadLocation(@Body PostLocationReq body);

    // 发送行程费用数据
    @POST("/trajectory/send")
    Object sendTrajectory(@Body PostMoneyDataReq body, Continuation<? super BaseNoDataResp> continuation);

    // 获取附近的团队信息
    @POST("/trajectory/serviceid")
    Call<BaseResp<NearbyTeamResp>> getNearbyTeam(@Query("serviceid") String serviceId, @Query("newX") String newX, @Query("newY") String newY);
    
    /**
     * 地图信息展示
     * 请求路径：/trajectory/info
     * 请求方式：POST
     */
    @POST("/trajectory/info")
    Object getTrajectoryInfo(@Query("tenantid") String tenantId, Continuation<? super BaseResp<DituResp>> continuation);

    // 司机点击自助收款
    @POST("/uo/cashPayment")
    Call<BaseNoDataResp> payByCash(@Body PostOrderIdReq body);
    
    /**
     * Suspend call whose reply data is decoded as ShouqianbaUrlResp. The declared result is the
     * body type, not Response, so Retrofit throws a non-2xx reply as HttpException from the
     * coroutine. The caller has to catch it rather than inspect a status code.
     */
    @POST("/shouqianba/sqbpay")
    Object requestPaymentUrl(@Body ShouqianbaUrlReq body, Continuation<? super BaseResp<ShouqianbaUrlResp>> continuation);
    
    // 获取基于司机的订单信息
    @GET("/order/id")
    Object getOrderById(@Query("id") String orderId, Continuation<? super BaseResp<OrderResp>> continuation);

    // 按服务人员获取订单列表
    @GET("/order/listByService")
    Call<OrderListResp> listOrdersByService(@Query("serviceId") String serviceId);
    
    /**
     * 获取订单类型（显示进行中的订单）
     * 请求路径：/order/orderInfo/type
     * 请求方式：POST
     */
    @POST("/order/orderInfo/type")
    Call<BaseListResp<OrderResp>> listOrdersByType(@QueryMap Map<String, String> params);
    
    // 填写客户信息
    @POST("/order/edit")
    Call<BaseNoDataResp> editCustomerInfo(@Body WriteCustomerInfoReq bean);
    
    // 司机创建订单
    @POST("/order/create")
    Call<BaseNoDataResp> createOrder(@Query("serviceid")String serviceid);

    // 司机新增订单
    @POST("/order/serviceadd")
    Call<BaseResp<OrderResp>> createServiceOrder(@Body ChuangjianDdReq body);

    // 停止订单
    @POST("/order/stop")
    Call<BaseNoDataResp> stopOrder(@Query("serviceid") String serviceId);

    // 确认订单费用
    @POST("/order/costs")
    Object confirmCosts(@Body QueDingMoneyReq body, Continuation<? super BaseNoDataResp> continuation);

    // 保存行程费用
    @POST("/order/htinerar")
    Object saveOrderCost(@Body BaocunMoneyReq body, Continuation<? super BaseNoDataResp> continuation);

    // 转单
    @GET("/myorder/transferOrder")
    Object transferOrder(@Query("orderid") String orderId, @Query("serviceid") String serviceId, Continuation<? super BaseNoDataResp> continuation);

    /**
     * 修改终点
     * 请求路径：/order/edit
     * 请求方式：POST
     */
    @POST("/order/edit")
    Object changeMidpoint(@Body ChangeZhongdianReq bean, Continuation<? super BaseNoDataResp> continuation);
    
    /**
     * Shares path, method and body type with receiveOrderAsync, startOrder and the group near the
     * end of this interface. On the wire these calls differ only in the StartOrderReq fields the
     * caller sets, so the server cannot tell which method sent the request. Only the decoding
     * differs: startOrder reads BaseResp<StartOrderResp>, this one reads BaseNoDataResp, so any
     * data payload in the reply is not exposed here.
     */
    @POST("/order/receiving")
    Object acceptOrder(@Body StartOrderReq req, Continuation<? super BaseNoDataResp> continuation);
    
    // 确认订单接收成功
    @POST("/confirm/msg")
    Object confirmOrderMessage(@Body getOrderMsgSucceseReq req, Continuation<? super BaseNoDataResp> continuation);

    /**
     * 获取附近在线司机的接口
     * 请求路径：/trajectory/nearbyDriver4
     * 请求方式：POST
     */
    @POST("/trajectory/nearbyDriver4")
    Object findNearbyDrivers(@QueryMap Map<String, String> map, Continuation<? super BaseResp<DriverResp>> continuation);

    // 拒单理由列表
    @POST("/reason/list")
    Call<BaseListResp<JudanLiyouListResp>> listCancelReasons();
    
    // 司机取消订单
    @POST("/order/driverCancel")
    Object cancelDriverOrder(@Query("id") String orderId, Continuation<? super BaseNoDataResp> continuation);
    
    /**
     * 提现接口
     * 请求路径：/withdrawal
     * 请求方式：POST
     */
    @POST("/withdrawal")
    Call<BaseNoDataResp> submitWithdrawal(@Body TixianChongzhiReq bean);

    // 提交报销
    @POST("/reimbursement")
    Call<BaseNoDataResp> submitReimbursement(@Body BaoxiaoReq req);
    
    /**
     * 获取围栏点信息列表
     * 请求路径：/enclosure/select1
     * 请求方式：POST
     */
    @POST("/enclosure/select1")
    Object selectEnclosurePoints(@Body getWeilanReq req, Continuation<? super BaseListResp<WeilanPointsResp>> continuation);
    
    /**
     * 获取当前店铺地址
     * 请求路径：/servicepersonal/selectResident
     * 请求方式：GET
     * 请求参数：id
     */
    @GET("/servicepersonal/selectResident")
    Object getResidentAddress(@Query("id") String driverId, Continuation<? super BaseResp<getAddressResp>> continuation);
    
    // 首单报单信息
    @POST("/driverdf/custid")
    Call<BaseResp<FirstBaodanResp>> getFirstDeposit(@QueryMap Map<String, String> map);
    
    // 首单报单
    @POST("/driverdf")
    Call<BaseNoDataResp> submitDriverDf(@Body BaoDanReq req);

    // 获取听单状态
    @POST("/listenwater/listennumber")
    Object getListenNumber(@QueryMap Map<String, String> map, Continuation<? super BaseNoDataResp> continuation);

    // 切换听单状态
    @POST("/listenwater/newlistennumber")
    Object getNewListenNumber(@QueryMap Map<String, String> map, Continuation<? super BaseResp<InSpectDriverResp>> continuation);

    // 强制关闭听单状态
    @POST("/listenwater/stoplisten")
    Object stopListen(@QueryMap Map<String, String> map, Continuation<? super BaseNoDataResp> continuation);

    // 点击确认离店，今日听单报表和累计听单报表
    @POST("/listenwater/info")
    Object getListenReport(@Body getTingdanReportReq req, Continuation<? super BaseResp<TingDanReportResp>> continuation);

    /**
     * 司机排行榜
     * 请求路径：/myorder/driverRank
     * 请求方式：POST
     */
    @POST("/myorder/driverRank")
    Object getDriverRanking(@Body getDriverPhbReq req, Continuation<? super BaseResp<getPhbResp>> continuation);

    // 获取店铺签到状态
    @POST("/carstate/out")
    Call<BaseNoDataResp> reportCarOut(@QueryMap Map<String, String> map);
    
    // 获取等待规则
    @POST("/waitfor/lista")
    Object getWaitingRules(@Body getDengDaiGuiZeReq req, Continuation<? super BaseResp<DengDaiGuizeResp>> continuation);
    
    /**
     * 我的-司机优惠券模块
     * 请求路径：customercoupon/selectCouponById
     * 请求方式：GET
     */
    @GET("customercoupon/selectCouponById")
    Object getCouponById(@QueryMap Map<String, String> map, Continuation<? super BaseListResp<YouHuiquanResp>> continuation);

    /**
     * 我的-银行卡
     * 请求路径：/servicepersonal/bank
     * 请求方式：POST
     */
    @POST("/servicepersonal/bank")
    Call<BaseResp<BankMsgResp>> getBankInfo(@Query("id") String driverId);

    // 我的钱包
    @POST("/wallet/userid")
    Call<BaseResp<MyMoneyResp>> getWallet(@Query("userid") String userId);

    // 司机收入报表
    @POST("/wallet/selectDriverIncome")
    Object getDriverIncome(@Query("userid") String userId, @Query("date") String date, Continuation<? super BaseResp<ShouruBaobiaoResp>> continuation);
    
    /**
     * 钱包明细
     * 请求路径：/walletdetailed/walletd
     * 请求参数：walletd
     */
    @POST("/walletdetailed/walletd")
    Call<BaseListResp<MoneyMxResp>> listWalletDetails(@Query("walletd") String walletd);
    
    // 司机申请提现
    @POST("/ommissiaccount/updateOmmissiaccount")
    Object updateCommissionAccount(@Body YaoqingTixianReq req, Continuation<? super BaseNoDataResp> continuation);
    
    // 流水记录
    @POST("/relationship/selectRecord")
    Object getInviteRecords(@Query("recomid") String recomId, @Query("retype") String reType, Continuation<? super BaseListResp<LiushuiListResp>> continuation);
    
    // 邀请列表
    @POST("/relationship/selcetByRecomidInfo1")
    Object selectInvitesByRecomId(@Query("recomid") String recomId, @Query("retype") String reType, Continuation<? super BaseResp<YaoqingListResp>> continuation);

    // 司机邀请统计
    @POST("/relationship/recomid")
    Call<BaseResp<YaoqingResp>> getRecommendInfo(@Query("recomid") String recomId, @Query("retype") String reType);

    // 第一次首页展示的接口
    @POST("/parameter/parameter")
    Object getAdminParams(@Query("tenantid") String tenantid, Continuation<? super BaseResp<AdminParamsResp>> continuation);
    
    /**
     * 修改司机联系方式
     * 请求路径：/servicepersonal/updateTel
     * 请求方式：POST
     */
    @POST("/servicepersonal/updateTel")
    Call<BaseNoDataResp> updateDriverTel(@Query("driverid") String driverId, @Query("tel") String newTel);
    /**
     * 司机-业务员关系查询接口
     * 请求路径：salesmanrelati/select
     * 请求方式：POST
     */
    @POST("salesmanrelati/select")
    Call<BaseResp<YwyGuanliShouyeResp>> selectSalesmanRelation(@Query("driverid") String driverId);
    
    /**
     * 司机-业务员关系客户绑定接口
     * 请求路径：/servicepersonal/edit1
     * 请求方式：POST
     */
    @POST("/servicepersonal/edit1")
    Call<BaseNoDataResp> editSalesmanInfo(@Body PostSqYewuyuanReq req);
    
    //修改服务密码
    @POST("/servicepersonal/updateServicePwd")
    Call<BaseNoDataResp> updateServicePassword(@QueryMap Map<String, String> map);

    // 修改密码
    @POST("/message/updatePwd")
    Call<BaseNoDataResp> changePassword(@Body ChangePwdReq req);

    // 发送修改密码验证码
    @POST("/message/uppwdsend")
    Call<BaseNoDataResp> sendPasswordCode(@QueryMap Map<String, String> map);

    // 发送短信
    @POST("/msg/send")
    Call<BaseNoDataResp> sendMsg(@QueryMap Map<String, String> map);

    // 发送消息
    @POST("/message/send")
    Object sendMessage(@QueryMap Map<String, String> map, Continuation<? super BaseNoDataResp> continuation);
    
    // 设置紧急联系人
    @POST("/servicepersonal/edit2")
    Object clearPhone(@Body ClearPhoneReq bean, Continuation<? super BaseNoDataResp> continuation);

    // 设置我的家庭住址
    @POST("/servicepersonal/address")
    Object saveAddress(@Body PostMyAddressReq req, Continuation<? super BaseNoDataResp> continuation);
    
    /**
     * 接口获取公告信息
     * 请求路径：/publish/driverSelect
     * 请求方式：POST
     */
    @POST("/publish/driverSelect")
    Object getAnnouncement(@Query("tenantid") String tenantid, Continuation<? super BaseResp<GonggaoResp>> continuation);

    // 获取评价列表
    @POST("/driverevaluation/Custdrivere")
    Call<BaseListResp<PingjiaResp>> listEvaluations(@QueryMap Map<String, String> map);

    /**
     * 客户查询接口
     * 客户手机号码
     * 请求路径：/salesmanrelati/select1
     * 请求方式：POST
     */
    @POST("/salesmanrelati/select1")
    Call<BaseResp<kehujlResp>> selectSalesmanCustomer(@Query("driverid") String driverId);

    // 获取司机的信息
    @POST("/servicepersonal/id")
    Call<BaseResp<DriverInfoResp>> getDriverInfo(@Query("id") String driverId);

    // 获取司机认证信息
    @POST("/servicepersonal/id")
    Object getDriverAuthInfo(@Query("id") String driverId, Continuation<? super BaseResp<AuthenReq>> continuation);

    /**
     * 客户和接单的订单情况展示(客户记录历史订单信息)
     * 请求路径：/salesmanrelati/select3
     * 请求方式：POST
     */
    @POST("/salesmanrelati/select3")
    Object getCustomerOrderHistory(@Body KehuJlLsDdReq body, Continuation<? super BaseResp<KeHujlLsddResp>> continuation);

    /**
     * 客户记录详情
     * 请求路径：/salesmanrelati/select2
     * 请求方式：POST
     */
    @POST("/salesmanrelati/select2")
    Object getCustomerDetail(@Query("driverid") String driverId, @Query("custMid") String custMid, Continuation<? super BaseResp<KfjlXqResp>> continuation);

    // 获取提示消息
    @POST("/message/selectFlag")
    Object getMessageFlag(@Query("type") String type, @Query("apptype") String apptype, @Query("gsid") String gsid, Continuation<? super BaseResp<getVersionResp>> continuation);

    // 获取更新消息
    @POST("/update/selectFlag")
    Object checkAppUpdate(@Query("type") String type, @Query("apptype") String apptype, @Query("gsid") String gsid, Continuation<? super BaseResp<getVersionResp>> continuation);

    /**
     * Sends the same request as acceptOrder and updateOrderStatus. Which order action the server
     * performs depends only on the StartOrderReq contents.
     */
    @POST("/order/receiving")
    Object takeOrder(@Body StartOrderReq req, Continuation<? super BaseNoDataResp> continuation);

    // 以下接口均向 /order/receiving 提交订单状态
    @POST("/order/receiving")
    Object updateOrderStatus(@Body StartOrderReq req, Continuation<? super BaseNoDataResp> continuation);

    /**
     * Identical to updateOrderStatus in path, body and reply type, so choosing between these
     * methods changes nothing in the request.
     */
    @POST("/order/receiving")
    Object submitOrderStatus(@Body StartOrderReq req, Continuation<? super BaseNoDataResp> continuation);

    /**
     * Same request and reply decoding as updateOrderStatus. The status being reported is carried
     * only in the body.
     */
    @POST("/order/receiving")
    Object reportOrderStatus(@Body StartOrderReq req, Continuation<? super BaseNoDataResp> continuation);

    /**
     * Same request and reply decoding as updateOrderStatus. The status being reported is carried
     * only in the body.
     */
    @POST("/order/receiving")
    Object postOrderStatus(@Body StartOrderReq req, Continuation<? super BaseNoDataResp> continuation);

    /**
     * Same request and reply decoding as updateOrderStatus. A status change is carried only in the
     * StartOrderReq body, since nothing in the path or query marks it.
     */
    @POST("/order/receiving")
    Object changeOrderStatus(@Body StartOrderReq req, Continuation<? super BaseNoDataResp> continuation);
    
    // 司机撤回订单
    @POST("/order/driverCancel1")
    Object cancelDriverOrderV1(@Query("id") String orderId, Continuation<? super BaseNoDataResp> continuation);

    // 上传文件
    @Multipart
    @POST("/file/upload")
    Object uploadFile(@Part MultipartBody.Part file, @Part("id") RequestBody id, @Part("filetype") RequestBody fileType,
            Continuation<? super BaseResp<PostFileInfo>> continuation);

    @Multipart
    @POST("/file/upload")
    Object uploadAttachment(@Part MultipartBody.Part file, @Part("id") RequestBody id, @Part("filetype") RequestBody fileType,
            Continuation<? super BaseResp<PostFileInfo>> continuation);
}
