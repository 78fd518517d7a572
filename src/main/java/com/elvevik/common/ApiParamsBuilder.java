/*
 * Builds the request objects and string-keyed parameter maps sent to the server. Caller values are
 * combined with the driver id, tenant id, county id, last stored location and the "gsid"
 * meta-data, all read from the AppPrefs2 and AppMetaData singletons. Every builder is static and
 * keeps no state of its own. Each call reads those singletons afresh, so a request reflects the
 * preferences stored when it is built. Order-state builders copy only the order id plus one code
 * letter, while the two fare builders copy the cost breakdown from an OrderResp and blank
 * non-positive fence and time values.
 */
package com.elvevik.common;

import android.util.Log;

import com.elvevik.data.procotol.BaocunMoneyReq;
import com.elvevik.data.procotol.ChangeZhongdianReq;
import com.elvevik.data.procotol.LoginReq;
import com.elvevik.data.procotol.OrderResp;
import com.elvevik.data.procotol.PostMoneyDataReq;
import com.elvevik.data.procotol.QueDingMoneyReq;
import com.elvevik.data.procotol.ShouqianbaUrlReq;
import com.elvevik.data.procotol.StartOrderReq;
import com.elvevik.data.procotol.TixianChongzhiReq;
import com.elvevik.data.procotol.YaoqingTixianReq;
import com.elvevik.data.procotol.getDengDaiGuiZeReq;
import com.elvevik.data.procotol.getTingdanReportReq;
import com.elvevik.utils.ConvertUtils;
import com.elvevik.util.AppMetaData;
import com.elvevik.util.AppPrefs2;
import com.elvevik.util.DateUtils;

import java.util.HashMap;

public final class ApiParamsBuilder {
    /**
     * INSTANCE holds no fields and every method is static, so calling through it or through the
     * class gives the same result.
     */
    public static final ApiParamsBuilder INSTANCE = new ApiParamsBuilder();

    private ApiParamsBuilder() {
    }

    /**
     * The createStartOrder* and order-state build* methods differ only in the orderCc letter they
     * set. Keep one method per letter, and pick the method by the letter the server expects.
     */
    public static StartOrderReq createStartOrderH(OrderResp order) {
        // The order is dereferenced at once, so a null order throws NullPointerException before
        // any field is set. The driver id is read from preferences on each call, not cached.
        StartOrderReq req = new StartOrderReq();
        req.setId(order.getId());
        req.setOrderCc("H");
        req.setServiceId(AppPrefs2.INSTANCE.getDriverId());
        return req;
    }

    /**
     * A new map is returned on every call, so the caller may add keys without affecting later
     * calls. The key here is lower-case "serviceid".
     */
    public static HashMap<String, String> buildServiceParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("serviceid", AppPrefs2.INSTANCE.getDriverId());
        return params;
    }

    /**
     * The five caller strings are copied as given, without parsing, and the current driver id is
     * added as serviceid.
     */
    public static TixianChongzhiReq buildTixianChongzhiRequest(String txtype, String name, String cardNumber, String bank, String money) {
        TixianChongzhiReq req = new TixianChongzhiReq();
        req.setTxtype(txtype);
        req.setName(name);
        req.setCardnumber(cardNumber);
        req.setBank(bank);
        req.setMoney(money);
        req.setServiceid(AppPrefs2.INSTANCE.getDriverId());
        return req;
    }

    /**
     * The same phone number goes under both "PhoneNumbers" and "lb", and "cid" comes from the gsid
     * entry of the app meta-data.
     */
    public static HashMap<String, String> buildCallParams(String phoneNumber) {
        HashMap<String, String> params = new HashMap<>();
        params.put("PhoneNumbers", phoneNumber);
        params.put("lb", phoneNumber);
        params.put("cid", AppMetaData.INSTANCE.readMetaData("gsid"));
        return params;
    }

    public static StartOrderReq buildPickupOrderRequest(OrderResp order) {
        StartOrderReq req = new StartOrderReq();
        req.setId(order.getId());
        req.setOrderCc("F");
        req.setServiceId(AppPrefs2.INSTANCE.getDriverId());
        return req;
    }

    /**
     * The driver id is sent as userid here rather than serviceid, and amount goes out as the
     * caller's text.
     */
    public static YaoqingTixianReq buildYaoqingTixianRequest(String amount) {
        YaoqingTixianReq req = new YaoqingTixianReq();
        req.setAmount(amount);
        req.setUserid(AppPrefs2.INSTANCE.getDriverId());
        return req;
    }

    public static StartOrderReq createStartOrderE(OrderResp order) {
        StartOrderReq req = new StartOrderReq();
        req.setId(order.getId());
        req.setOrderCc("E");
        req.setServiceId(AppPrefs2.INSTANCE.getDriverId());
        return req;
    }

    /**
     * Only the tenant id is sent, read from preferences at call time.
     */
    public static getDengDaiGuiZeReq buildDengDaiGuiZeRequest() {
        getDengDaiGuiZeReq req = new getDengDaiGuiZeReq();
        req.setTenantid(AppPrefs2.INSTANCE.getTenantId());
        return req;
    }

    /**
     * x and y are passed through as the caller's strings in the order given, with the stored
     * tenant id added.
     */
    public static HashMap<String, String> buildCoordinateTenantParams(String x, String y) {
        HashMap<String, String> params = new HashMap<>();
        params.put("x", x);
        params.put("y", y);
        params.put("tenantid", AppPrefs2.INSTANCE.getTenantId());
        return params;
    }

    public static StartOrderReq createStartOrderN(OrderResp order) {
        StartOrderReq req = new StartOrderReq();
        req.setId(order.getId());
        req.setOrderCc("N");
        req.setServiceId(AppPrefs2.INSTANCE.getDriverId());
        return req;
    }

    /**
     * Nothing is read from preferences here; the map holds only the given custid.
     */
    public static HashMap<String, String> buildCustomerParams(String custid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("custid", custid);
        return params;
    }

    public static HashMap<String, String> buildTenantParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("tenantid", AppPrefs2.INSTANCE.getTenantId());
        return params;
    }

    public static StartOrderReq createStartOrderD(OrderResp order) {
        StartOrderReq req = new StartOrderReq();
        req.setId(order.getId());
        req.setOrderCc("D");
        req.setServiceId(AppPrefs2.INSTANCE.getDriverId());
        return req;
    }

    /**
     * The username doubles as custTel. Status, login and uuid are fixed codes. The register request
     * below sends login "C", a caller-supplied remark and the city and county ids, and sets no
     * uuid.
     */
    public static LoginReq buildLoginRequest(String username, String password, String mobilelogo) {
        LoginReq req = new LoginReq();
        req.setUsername(username);
        req.setPassword(password);
        req.setCustTel(username);
        // ecTel and remark are set to empty strings rather than left unset.
        req.setEcTel("");
        req.setRemark("");
        req.setStatus("A");
        req.setLogin("B");
        req.setUuid("A");
        req.setMobilelogo(mobilelogo);
        req.setMobilesystem("android");
        req.setCid(AppMetaData.INSTANCE.readMetaData("gsid"));
        return req;
    }

    public static LoginReq buildRegisterRequest(String username, String password, String remark, String mobilelogo, String cityid, String countyid) {
        LoginReq req = new LoginReq();
        req.setUsername(username);
        req.setPassword(password);
        req.setCustTel(username);
        req.setEcTel("");
        req.setRemark(remark);
        req.setStatus("A");
        req.setLogin("C");
        req.setMobilelogo(mobilelogo);
        req.setMobilesystem("android");
        req.setCityid(cityid);
        req.setCountyid(countyid);
        req.setCid(AppMetaData.INSTANCE.readMetaData("gsid"));
        return req;
    }

    /**
     * Sends the stored driver id under "id" together with the old and new password strings as
     * given.
     */
    public static HashMap<String, String> buildChangePasswordParams(String oldPassword, String newPassword, String newPassword1) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", AppPrefs2.INSTANCE.getDriverId());
        params.put("oldPassword", oldPassword);
        params.put("newPassword", newPassword);
        return params;
    }

    /**
     * Nothing comes from preferences: the order id, the new destination coordinates and its text
     * are all caller values.
     */
    public static ChangeZhongdianReq buildChangeZhongdianRequest(String id, String destinationX, String destinationY, String destination) {
        ChangeZhongdianReq req = new ChangeZhongdianReq();
        req.setId(id);
        req.setDestinationX(destinationX);
        req.setDestinationY(destinationY);
        req.setDestination(destination);
        return req;
    }

    public static HashMap<String, String> buildTypeParams(String type) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("serviceid", AppPrefs2.INSTANCE.getDriverId());
        return params;
    }

    /**
     * Uses the caller's serviceid rather than the stored driver id; buildServiceIdMap builds an
     * identical map.
     */
    public static HashMap<String, String> buildServiceIdOnlyParams(String serviceid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("serviceid", serviceid);
        return params;
    }

    /**
     * Trip figures are the caller's strings, with totalPrice stored as totalAmount, plus the last
     * stored location.
     */
    public static PostMoneyDataReq buildPostMoneyDataRequest(String orderid, String residualdis, String mileage, String totalPrice) {
        PostMoneyDataReq req = new PostMoneyDataReq();
        req.setOrderid(orderid);
        req.setResidualdis(residualdis);
        req.setMileage(mileage);
        req.setTotalAmount(totalPrice);
        // X takes the stored latitude and Y the longitude, each turned to text with
        // String.valueOf; buildBaocunMoneyRequest pairs its destination fields the same way.
        req.setX(String.valueOf(AppPrefs2.INSTANCE.getLatitude()));
        req.setY(String.valueOf(AppPrefs2.INSTANCE.getLongitude()));
        return req;
    }

    /**
     * The phone number fills three keys and flag is the fixed code "B". countyid comes from the
     * caller, not from preferences as in buildOrderStartParams.
     */
    public static HashMap<String, String> buildRegisterPhoneParams(String phoneNumber, String countyid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("PhoneNumbers", phoneNumber);
        params.put("lb", phoneNumber);
        params.put("registerphone", phoneNumber);
        params.put("flag", "B");
        params.put("countyid", countyid);
        params.put("cid", AppMetaData.INSTANCE.readMetaData("gsid"));
        return params;
    }

    public static HashMap<String, String> buildServiceIdMap(String serviceid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("serviceid", serviceid);
        return params;
    }

    /**
     * Pairs the customer's phone, under both PhoneNumbers and lb, with the driver's stored phone
     * as ServicePhone, plus the tenant id and the gsid meta-data as cid.
     */
    public static HashMap<String, String> buildVerifyCodeParams(String customPhone) {
        HashMap<String, String> params = new HashMap<>();
        params.put("PhoneNumbers", customPhone);
        params.put("lb", customPhone);
        params.put("ServicePhone", AppPrefs2.INSTANCE.getDriverPhone());
        params.put("tenantid", AppPrefs2.INSTANCE.getTenantId());
        params.put("cid", AppMetaData.INSTANCE.readMetaData("gsid"));
        return params;
    }

    public static StartOrderReq buildStartOrderRequest(OrderResp order) {
        StartOrderReq req = new StartOrderReq();
        req.setId(order.getId());
        req.setOrderCc("G");
        req.setServiceId(AppPrefs2.INSTANCE.getDriverId());
        return req;
    }

    public static StartOrderReq buildCompleteOrderRequest(OrderResp order) {
        StartOrderReq req = new StartOrderReq();
        req.setId(order.getId());
        req.setOrderCc("M");
        req.setServiceId(AppPrefs2.INSTANCE.getDriverId());
        return req;
    }

    public static StartOrderReq buildEndTripRequest(OrderResp order) {
        StartOrderReq req = new StartOrderReq();
        req.setId(order.getId());
        req.setOrderCc("K");
        req.setServiceId(AppPrefs2.INSTANCE.getDriverId());
        return req;
    }

    /**
     * Delegates to buildStartOrderRequest, so it sends code letter G; changing that method changes
     * this one too.
     */
    public static StartOrderReq buildTakeOrderReq(OrderResp order) {
        return buildStartOrderRequest(order);
    }

    /**
     * Delegates to buildEndTripRequest, so it sends code letter K.
     */
    public static StartOrderReq buildFinishOrderReq(OrderResp order) {
        return buildEndTripRequest(order);
    }

    public static StartOrderReq createStartOrderC(OrderResp order) {
        StartOrderReq req = new StartOrderReq();
        req.setId(order.getId());
        req.setOrderCc("C");
        req.setServiceId(AppPrefs2.INSTANCE.getDriverId());
        return req;
    }

    /**
     * date, pageno and pagesize go through as the caller's strings; the stored driver id is sent
     * as driverid.
     */
    public static getTingdanReportReq buildTingdanReportRequest(String date, String pageno, String pagesize) {
        getTingdanReportReq req = new getTingdanReportReq();
        req.setDriverid(AppPrefs2.INSTANCE.getDriverId());
        req.setDate(date);
        req.setPageNo(pageno);
        req.setPageSize(pagesize);
        return req;
    }

    /**
     * Fills the fare payload from the order's cost fields and the driver's stored location and
     * address. The order is logged as JSON before building and the request after, both at error
     * level.
     */
    public static BaocunMoneyReq buildBaocunMoneyRequest(OrderResp order) {
        BaocunMoneyReq req = new BaocunMoneyReq();
        Log.e("BaocunMoneyOrder", order.toJson());
        req.setId(order.getId());
        req.setTotalAmount(order.getTotalAmount());
        req.setActualMileage(order.getActualMileage());
        req.setMileageCost(order.getMileageCost());
        req.setStartingprice(order.getStartingprice());
        // Each fence and time field is blanked when its parsed value is zero or less; otherwise
        // the order's original string is sent, not the parsed number. For example, a value the
        // helper parses to 0 becomes "", while one it parses to 4.2 is sent exactly as written.
        if (ConvertUtils.parseDoubleOrZero(order.getMileagewithinfence()) <= 0) {
            req.setMileagewithinfence("");
        } else {
            req.setMileagewithinfence(order.getMileagewithinfence());
        }
        if (ConvertUtils.parseDoubleOrZero(order.getDrivingtimeinfence()) <= 0) {
            req.setDrivingtimeinfence("");
        } else {
            req.setDrivingtimeinfence(order.getDrivingtimeinfence());
        }
        // beforetime and stoptime are checked with parseLongOrZero, an integer parse, while the
        // two fence fields above use parseDoubleOrZero.
        if (ConvertUtils.parseLongOrZero(order.getBeforetime()) <= 0) {
            req.setBeforetime("");
        } else {
            req.setBeforetime(order.getBeforetime());
        }
        if (ConvertUtils.parseLongOrZero(order.getStoptime()) <= 0) {
            req.setStoptime("");
        } else {
            req.setStoptime(order.getStoptime());
        }
        req.setDrivingcost(order.getDrivingcost());
        req.setWaitingCost(order.getWaitingCost());
        req.setAccountmanager(order.getAccountmanager());
        // The three fence surcharges go through ConvertUtils.toNonEmptyString instead of the zero
        // check used above.
        req.setAddmileageFence(ConvertUtils.toNonEmptyString(order.getAddmileageFence()));
        req.setAddfeesFence(ConvertUtils.toNonEmptyString(order.getAddfeesFence()));
        req.setRemotefeeFence(ConvertUtils.toNonEmptyString(order.getRemotefeeFence()));
        // The destination is the driver's stored position and address when the request is built,
        // not a field of the order.
        req.setDestinationX(String.valueOf(AppPrefs2.INSTANCE.getLatitude()));
        req.setDestinationY(String.valueOf(AppPrefs2.INSTANCE.getLongitude()));
        req.setDestination(AppPrefs2.INSTANCE.getAddress());
        Log.e("BaocunMoney", req.toJson());
        return req;
    }

    public static HashMap<String, String> buildWechatBindParams(String openid, String wxurl, String wxname) {
        HashMap<String, String> params = new HashMap<>();
        params.put("serviceid", AppPrefs2.INSTANCE.getDriverId());
        params.put("wxurl", wxurl);
        params.put("wxname", wxname);
        params.put("openid", openid);
        return params;
    }

    /**
     * The operator is the driver id and phone is the driver's stored phone. subject is a fixed
     * literal and gsid comes from the app meta-data.
     */
    public static ShouqianbaUrlReq buildShouqianbaUrlRequest(String id, String amount, String payway) {
        ShouqianbaUrlReq req = new ShouqianbaUrlReq();
        req.setId(id);
        req.setAmount(amount);
        req.setOperator(AppPrefs2.INSTANCE.getDriverId());
        req.setSubject("aaaa");
        req.setPhone(AppPrefs2.INSTANCE.getDriverPhone());
        req.setGsid(AppMetaData.INSTANCE.readMetaData("gsid"));
        req.setPayway(payway);
        return req;
    }

    /**
     * The key is "serviceId" with a capital I. HashMap keys are case-sensitive, so this map
     * differs from the ones built with "serviceid".
     */
    public static HashMap<String, String> buildServiceIdParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("serviceId", AppPrefs2.INSTANCE.getDriverId());
        return params;
    }

    /**
     * Uses the same fare fields and blanking rules as buildBaocunMoneyRequest and adds payway,
     * actualAmount, couponid and otherCost. It sets no destination from the stored location.
     */
    public static QueDingMoneyReq buildQueDingMoneyRequest(OrderResp order, String payway, String couponid) {
        QueDingMoneyReq req = new QueDingMoneyReq();
        req.setPayway(payway);
        req.setId(order.getId());
        req.setTotalAmount(order.getTotalAmount());
        req.setActualAmount(order.getActualAmount());
        req.setCouponid(couponid);
        req.setActualMileage(order.getActualMileage());
        req.setMileageCost(order.getMileageCost());
        req.setStartingprice(order.getStartingprice());
        if (ConvertUtils.parseDoubleOrZero(order.getMileagewithinfence()) <= 0) {
            req.setMileagewithinfence("");
        } else {
            req.setMileagewithinfence(order.getMileagewithinfence());
        }
        if (ConvertUtils.parseDoubleOrZero(order.getDrivingtimeinfence()) <= 0) {
            req.setDrivingtimeinfence("");
        } else {
            req.setDrivingtimeinfence(order.getDrivingtimeinfence());
        }
        if (ConvertUtils.parseLongOrZero(order.getBeforetime()) <= 0) {
            req.setBeforetime("");
        } else {
            req.setBeforetime(order.getBeforetime());
        }
        if (ConvertUtils.parseLongOrZero(order.getStoptime()) <= 0) {
            req.setStoptime("");
        } else {
            req.setStoptime(order.getStoptime());
        }
        req.setDrivingcost(order.getDrivingcost());
        req.setWaitingCost(order.getWaitingCost());
        req.setOtherCost(order.getOtherCost());
        req.setAccountmanager(order.getAccountmanager());
        req.setAddmileageFence(ConvertUtils.toNonEmptyString(order.getAddmileageFence()));
        req.setAddfeesFence(ConvertUtils.toNonEmptyString(order.getAddfeesFence()));
        req.setRemotefeeFence(ConvertUtils.toNonEmptyString(order.getRemotefeeFence()));
        Log.e("QueDingMoney", req.toJson());
        return req;
    }

    /**
     * starttime is today's date as formatted by DateUtils.formatToday and countyid is the stored
     * county id, so the map depends on both the clock and the preferences at call time.
     */
    public static HashMap<String, String> buildOrderStartParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("serviceid", AppPrefs2.INSTANCE.getDriverId());
        params.put("starttime", DateUtils.INSTANCE.formatToday());
        params.put("countyid", AppPrefs2.INSTANCE.getCountyId());
        return params;
    }
}
