/*
 * Stand-in for the app's back end (not part of the app): the state and every DriverApi endpoint
 * the app calls, answering in the envelopes the callers read ({code, msg, data}; the flat login
 * and pre-pay replies). Logins, order states, fees, wallets, reports and rankings are worked out
 * from the request and the stored records, which start from stubs/server/seed.json.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import stubserver.StubServer.Req;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Backend {
    interface Handler {
        JsonObject handle(Req r) throws Exception;
    }

    /** Paths the app calls before it has a token (login screen, register, forgotten password). */
    private static final Set<String> OPEN = new HashSet<>(Arrays.asList("/login", "/message/selectFlag",
            "/update/selectFlag", "/message/send", "/message/uppwdsend", "/message/updatePwd"));
    /** OrderResp fields that are always present (time fields stay absent until set: the app parses them). */
    private static final String[] ORDER_FIELDS = {"id", "orderCode", "orderSource", "orderStatus", "servicestatus",
            "custId", "customerName", "customerTel", "payment", "appointmentPlace", "apX", "apY", "destination",
            "destinationX", "destinationY", "displaytime", "appointmentTime", "createTime", "estimatedcost", "remark",
            "cooperationpoint", "electronicFence", "typedriving", "basicmileage", "startingprice", "mileageCost",
            "actualMileage", "totalAmount", "actualAmount", "otherCost", "discountCost", "driverCost", "drivingcost",
            "waitingCost", "beforetime", "stoptime", "mileagewithinfence", "drivingtimeinfence", "addmileageFence",
            "addfeesFence", "remotefeeFence", "accountmanager", "serviceId", "serviceName", "servicehone", "tenantid"};
    /** Fee fields /order/costs and /order/htinerar store on the order. */
    private static final String[] FEE_FIELDS = {"totalAmount", "actualMileage", "mileageCost", "startingprice",
            "beforetime", "stoptime", "drivingcost", "waitingCost", "otherCost", "accountmanager", "addmileageFence",
            "addfeesFence", "remotefeeFence", "mileagewithinfence", "drivingtimeinfence", "actualAmount",
            "destinationX", "destinationY", "destination"};
    private static final String[] LOGIN_FIELDS = {"tenantid", "flag", "phone", "parm3", "parms", "certificate",
            "jobnumber", "servgrade", "safetytimes", "state", "workingstate", "orderid", "DRcode", "kfphone", "ifbind",
            "wxname", "wxurl", "cityname", "servicetype"};
    private static final String[] AUTH_FIELDS = {"realname", "idcard", "provinceid", "provincename", "cityid",
            "cityname", "countyid", "countyname", "sex", "contact", "contactphone", "homeaddress", "cardurl", "backurl",
            "licenseurl", "licensebackurl", "flagaudit", "idcardstarttime", "idcardendtime", "licensestarttime",
            "licenseendtime", "certificate"};
    private static final String TF = "yyyy-MM-dd HH:mm:ss";
    private static final Pattern REL_TIME = Pattern.compile("@(-?\\d+)( \\d\\d:\\d\\d:\\d\\d)?");
    private static final long SMS_MS = 10 * 60_000L;

    private final StubServer server;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Random random = new Random();
    private JsonObject tenant;
    private List<JsonObject> drivers, listens, customers, coupons, wallets, records, orders, evaluations, invites,
            managers, reports, uploads, withdrawals, topups, reimbursements;
    private final List<String> replies = new ArrayList<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String[]> sms = new HashMap<>();
    private int seq = 5000;

    Backend(StubServer server) {
        this.server = server;
        route(this::login, "/login");
        route(this::version, "/message/selectFlag", "/update/selectFlag");
        route(this::sendCode, "/message/send", "/message/uppwdsend");
        route(this::resetPassword, "/message/updatePwd");
        route(this::receiving, "/order/receiving");
        route(this::orderById, "/order/id");
        route(this::ordersByService, "/order/listByService");
        route(this::ordersByType, "/order/orderInfo/type");
        route(this::editOrder, "/order/edit");
        route(this::holdDispatch, "/order/create", "/order/stop");
        route(this::serviceAdd, "/order/serviceadd");
        route(this::saveFees, "/order/costs", "/order/htinerar");
        route(this::orderTime, "/order/gettime");
        route(this::driverCancel, "/order/driverCancel", "/order/driverCancel1");
        route(this::transfer, "/myorder/transferOrder");
        route(this::homeFigures, "/order/driver");
        route(this::prePay, "/order/pay");
        route(this::cashPayment, "/uo/cashPayment");
        route(this::payUrl, "/shouqianba/sqbpay");
        route(this::trajectory, "/trajectory/send");
        route(this::position, "/trajectory");
        route(this::nearbyTeam, "/trajectory/serviceid");
        route(this::driverMap, "/trajectory/info");
        route(this::nearbyDrivers, "/trajectory/nearbyDriver4");
        route(this::listen, "/listenwater/newlistennumber", "/listenwater/listennumber", "/listenwater/stoplisten", "/carstate/out");
        route(this::listenReport, "/listenwater/info");
        route(this::ranking, "/myorder/driverRank");
        route(this::tenantData, "/rule/lista", "/waitfor/lista", "/parameter/parameter", "/publish/driverSelect",
                "/reason/list", "/enclosure/select1");
        route(this::coupons, "/customercoupon/selectCouponById");
        route(this::firstReport, "/driverdf/custid", "/driverdf");
        route(this::reimbursement, "/reimbursement");
        route(this::upload, "/file/upload");
        route(this::driverInfo, "/servicepersonal/id", "/servicepersonal/bank", "/servicepersonal/selectResident");
        route(this::editDriver, "/servicepersonal/edit", "/servicepersonal/edit1", "/servicepersonal/edit2",
                "/servicepersonal/address", "/servicepersonal/updateServicePwd", "/servicepersonal/updateTel",
                "/servicepersonal/bindopenid", "/servicepersonal/unbundlingopenid");
        route(this::evaluations, "/driverevaluation/Custdrivere");
        route(this::wallet, "/wallet/userid", "/walletdetailed/walletd", "/wallet/selectDriverIncome");
        route(this::withdrawal, "/withdrawal");
        route(this::commissionWithdrawal, "/ommissiaccount/updateOmmissiaccount");
        route(this::invites, "/relationship/recomid", "/relationship/selcetByRecomidInfo1", "/relationship/selectRecord");
        route(this::salesman, "/salesmanrelati/select", "/salesmanrelati/select1", "/salesmanrelati/select2", "/salesmanrelati/select3");
    }

    private void route(Handler h, String... paths) {
        for (String p : paths) routes.put(p, h);
    }

    // ---- seed, dispatch, envelopes ---------------------------------------------------------

    synchronized void load() {
        String path = System.getProperty("stubserver.seed", "stubs/server/seed.json");
        JsonObject seed;
        try (Reader in = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
            seed = resolve(new JsonParser().parse(in)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("cannot read seed " + path, e);
        }
        tenant = seed.getAsJsonObject("tenant");
        drivers = list(seed, "drivers");
        listens = list(seed, "listens");
        customers = list(seed, "customers");
        coupons = list(seed, "coupons");
        wallets = list(seed, "wallets");
        records = list(seed, "records");
        orders = list(seed, "orders");
        evaluations = list(seed, "evaluations");
        invites = list(seed, "invites");
        managers = list(seed, "managers");
        reports = list(seed, "reports");
        uploads = new ArrayList<>();
        withdrawals = new ArrayList<>();
        topups = new ArrayList<>();
        reimbursements = new ArrayList<>();
        replies.clear();
        tokens.clear();
        sms.clear();
        for (JsonObject o : orders) fillOrder(o);
        String page = "<html><head><meta charset=\"utf-8\"></head><body>" + s(tenant, "agreement") + "</body></html>";
        server.storeFile("agreement.html", page.getBytes(StandardCharsets.UTF_8));
        for (JsonObject d : drivers) {
            if (!s(d, "photo").isEmpty()) server.storeFile(s(d, "photo"), Outside.png("portrait:" + id(d), 240));
            derive(d);
        }
    }

    private static List<JsonObject> list(JsonObject seed, String key) {
        List<JsonObject> out = new ArrayList<>();
        JsonArray a = seed.getAsJsonArray(key);
        if (a != null) for (JsonElement e : a) out.add(e.getAsJsonObject());
        return out;
    }

    /** Replaces "@N HH:mm:ss" texts by the time N days from today. */
    private static JsonElement resolve(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) en.setValue(resolve(en.getValue()));
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, resolve(a.get(i)));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = REL_TIME.matcher(e.getAsString());
            if (m.matches()) {
                String day = fmt(System.currentTimeMillis() + Long.parseLong(m.group(1)) * 86_400_000L, "yyyy-MM-dd");
                return new JsonPrimitive(m.group(2) == null ? day : day + m.group(2));
            }
        }
        return e;
    }

    synchronized JsonObject dispatch(Req r) throws Exception {
        Handler h = routes.get(r.path);
        if (h == null) return null;
        expireOffers();
        if (!OPEN.contains(r.path)) {
            String driverId = tokens.get(r.token);
            r.driver = driverId == null ? null : find(drivers, "id", driverId);
            if (r.driver == null) {
                return fail(r.path.equals("/order/receiving") ? 1001 : 401, "登录已失效，请重新登录");
            }
        }
        return h.handle(r);
    }

    static JsonObject env(int code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (data != null) o.add("data", data);
        return o;
    }

    static JsonObject ok(JsonElement data) { return env(200, "操作成功", data); }

    static JsonObject done(String msg) { return env(200, msg, null); }

    static JsonObject fail(int code, String msg) { return env(code, msg, null); }

    // ---- small helpers ---------------------------------------------------------------------

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double d(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static double d(JsonObject o, String k) { return d(s(o, k)); }

    static String money(double v) { return String.format(Locale.ROOT, "%.2f", v + 0.0); }

    static String id(JsonObject o) { return s(o, "id"); }

    /** A JSON object from key/value pairs; values other than JSON become text. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else o.addProperty((String) kv[i], v == null ? "" : String.valueOf(v));
        }
        return o;
    }

    static JsonArray arr(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) a.add(o);
        return a;
    }

    static JsonObject find(List<JsonObject> list, String k, String v) {
        for (JsonObject o : list) if (s(o, k).equals(v)) return o;
        return null;
    }

    static List<JsonObject> where(List<JsonObject> list, String k, String v) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list) if (s(o, k).equals(v)) out.add(o);
        return out;
    }

    static boolean in(String v, String... set) { return Arrays.asList(set).contains(v); }

    static String now() { return fmt(System.currentTimeMillis(), TF); }

    static String today() { return fmt(System.currentTimeMillis(), "yyyy-MM-dd"); }

    static String fmt(long t, String pattern) { return new SimpleDateFormat(pattern).format(new Date(t)); }

    static long millis(String t) {
        try {
            return new SimpleDateFormat(TF).parse(t).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    static String duration(long seconds) { return seconds / 3600 + "小时" + seconds % 3600 / 60 + "分钟"; }

    /** Great-circle distance in metres between (lat, lon) pairs. */
    static double metres(double lat1, double lon1, double lat2, double lon2) {
        double r = Math.PI / 180, a = Math.sin((lat2 - lat1) * r / 2), b = Math.sin((lon2 - lon1) * r / 2);
        return 2 * 6_371_000 * Math.asin(Math.sqrt(a * a + Math.cos(lat1 * r) * Math.cos(lat2 * r) * b * b));
    }

    private String next(String prefix) { return prefix + (++seq); }

    /** The order as the app sees it: internal "_" fields left out. */
    static JsonObject pub(JsonObject o) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) if (!e.getKey().startsWith("_")) out.add(e.getKey(), e.getValue());
        return out;
    }

    private static void fillOrder(JsonObject o) {
        for (String f : ORDER_FIELDS) if (!o.has(f)) o.addProperty(f, "");
        if (!o.has("tDjHalfways")) o.add("tDjHalfways", new JsonArray());
    }

    private static void copy(Req r, JsonObject into, String... keys) {
        for (String k : keys) if (r.params.containsKey(k)) into.addProperty(k, r.p(k));
    }

    private static String photoUrl(JsonObject dr) { return fileUrl(s(dr, "photo")); }

    /** The URL that /files/ serves a stored file's name at ("" for none). */
    private static String fileUrl(String name) { return name.isEmpty() ? "" : StubServer.BASE + "/files/" + name; }

    private JsonObject driver(String id) { return find(drivers, "id", id); }

    private boolean self(Req r, String key) { return r.p(key).isEmpty() || r.p(key).equals(id(r.driver)); }

    private JsonObject myOrder(Req r, String key) {
        JsonObject o = find(orders, "id", r.p(key));
        return o != null && s(o, "serviceId").equals(id(r.driver)) ? o : null;
    }

    private JsonObject walletOf(String userId) {
        JsonObject w = find(wallets, "userid", userId);
        if (w == null) {
            w = obj("id", "w-" + userId, "userid", userId, "balance", "0.00", "amount", "0.00");
            wallets.add(w);
        }
        return w;
    }

    /** Changes a wallet's balance and writes the wallet record (sourcebalance = flow type). */
    private void book(JsonObject w, String type, double amount, String remarks, String dealnum) {
        double balance = d(w, "balance") + amount;
        w.addProperty("balance", money(balance));
        records.add(obj("id", next("r"), "walletd", id(w), "sourcebalance", type, "amount", money(amount),
                "ptime", now(), "tenantid", s(tenant, "gsid"), "dealnum", dealnum, "money", money(balance), "remarks", remarks));
    }

    // ---- driver state and the push channel -------------------------------------------------

    private JsonObject currentOrder(JsonObject dr) {
        for (JsonObject o : orders) {
            if (s(o, "serviceId").equals(id(dr)) && in(s(o, "orderStatus"), "F", "G", "B", "C")) return o;
        }
        return null;
    }

    private JsonObject openListen(JsonObject dr) {
        for (JsonObject l : listens) if (s(l, "driverid").equals(id(dr)) && s(l, "endtime").isEmpty()) return l;
        return null;
    }

    /** Works out state/workingstate/orderid from the driver's orders and listening; pushes 31 on change. */
    private void derive(JsonObject dr) {
        JsonObject o = currentOrder(dr);
        boolean serving = o != null && !s(o, "orderStatus").equals("F");
        dr.addProperty("orderid", o == null ? "" : id(o));
        // state: the order's service status, "B" while one is offered, "A" (the app's start value) with none
        setState(dr, serving ? s(o, "servicestatus") : o != null ? "B" : "A", serving ? "E" : openListen(dr) != null ? "A" : "B");
    }

    private void setState(JsonObject dr, String state, String workingstate) {
        if (state.equals(s(dr, "state")) && workingstate.equals(s(dr, "workingstate"))) return;
        dr.addProperty("state", state);
        dr.addProperty("workingstate", workingstate);
        pushState(dr);
    }

    private void pushState(JsonObject dr) {
        server.push(id(dr), "31", "司机状态变更", obj("state", s(dr, "state"), "workingstate", s(dr, "workingstate")).toString(), "");
    }

    private static void assign(JsonObject o, JsonObject dr, String orderStatus, String serviceStatus) {
        o.addProperty("serviceId", dr == null ? "" : id(dr));
        o.addProperty("serviceName", s(dr, "name"));
        o.addProperty("servicehone", s(dr, "phone"));
        o.addProperty("orderStatus", orderStatus);
        o.addProperty("servicestatus", serviceStatus);
        o.remove("_offerUntil");
    }

    private static void markRejected(JsonObject o, String driverId) {
        o.addProperty("_rejected", (s(o, "_rejected").isEmpty() ? "," : s(o, "_rejected")) + driverId + ",");
    }

    /** Pushes one pending order (code 01) to a listening, free driver whose socket is open. */
    private void offer(JsonObject dr) {
        for (JsonObject o : orders) {
            if (canTake(dr, o)) {
                offerTo(o, dr);
                return;
            }
        }
    }

    private boolean canTake(JsonObject dr, JsonObject o) {
        return openListen(dr) != null && currentOrder(dr) == null && s(dr, "_creating").isEmpty() && server.online(id(dr))
                && s(o, "orderStatus").equals("A") && s(o, "serviceId").isEmpty() && s(o, "tenantid").equals(s(dr, "tenantid"))
                && !s(o, "_rejected").contains("," + id(dr) + ",");
    }

    private void offerTo(JsonObject o, JsonObject dr) {
        assign(o, dr, "F", "B");
        long until = System.currentTimeMillis() + (long) (d(s(tenant.getAsJsonObject("params"), "paraname43")) + 10) * 1000;
        o.addProperty("_offeredAt", now());
        // Sources A, B and K run no countdown in the app, so their offer does not run out.
        if (!in(s(o, "orderSource"), "A", "B", "K")) o.addProperty("_offerUntil", String.valueOf(until));
        server.push(id(dr), "01", "您有新的订单", pub(o).toString(), fmt(until, TF));
        derive(dr);
    }

    /** Offers whose grab countdown ran out go back to the pool. */
    private void expireOffers() {
        long t = System.currentTimeMillis();
        for (JsonObject o : orders) {
            if (s(o, "orderStatus").equals("F") && !s(o, "_offerUntil").isEmpty() && Long.parseLong(s(o, "_offerUntil")) < t) {
                JsonObject dr = driver(s(o, "serviceId"));
                assign(o, null, "A", "");
                if (dr != null) {
                    markRejected(o, id(dr));
                    derive(dr);
                }
            }
        }
    }

    synchronized void socketOpened(String driverId) {
        JsonObject dr = driver(driverId);
        if (dr == null) return;
        pushState(dr); // a new connection learns the driver's state (the app starts resting)
        offer(dr);
    }

    synchronized void socketMessage(String driverId, String text) {
        try {
            JsonObject m = new JsonParser().parse(text).getAsJsonObject();
            m.addProperty("from", driverId);
            m.addProperty("time", now());
            replies.add(m.toString());
            JsonObject o = find(orders, "id", s(m, "orderid"));
            if (o != null && s(m, "msgcode").equals("01")) o.addProperty("_acked", now());
        } catch (Exception e) {
            replies.add(text);
        }
    }

    // ---- hooks -----------------------------------------------------------------------------

    synchronized String lastSmsCode(String phone) {
        String[] c = sms.get(phone);
        return c == null ? null : c[0];
    }

    synchronized boolean customerCancel(String orderId) {
        JsonObject o = find(orders, "id", orderId);
        if (o == null || in(s(o, "orderStatus"), "D", "E")) return false;
        JsonObject dr = driver(s(o, "serviceId"));
        o.addProperty("orderStatus", "E");
        o.addProperty("_cancelledBy", "customer");
        if (dr != null) {
            server.push(id(dr), "25", orderId, "", "");
            derive(dr);
        }
        return true;
    }

    synchronized boolean recall(String orderId) {
        JsonObject o = find(orders, "id", orderId);
        if (o == null || !in(s(o, "orderStatus"), "A", "F", "G", "B")) return false;
        JsonObject dr = driver(s(o, "serviceId"));
        assign(o, null, "A", "");
        if (dr != null) {
            markRejected(o, id(dr));
            server.push(id(dr), "26", orderId, "", "");
            derive(dr);
        }
        return true;
    }

    synchronized boolean forceState(String driverId, String state, String workingstate) {
        JsonObject dr = driver(driverId);
        if (dr == null) return false;
        JsonObject open = openListen(dr);
        if (workingstate.equals("B") && open != null) open.addProperty("endtime", now());
        if (workingstate.equals("A") && open == null) listens.add(obj("driverid", driverId, "starttime", now(), "endtime", ""));
        setState(dr, state, workingstate);
        return true;
    }

    /** What the scanned QR's page shows: the amount to pay and whether it is paid (paying is scanPaid's). */
    synchronized String scanPage(String orderId) {
        JsonObject o = find(orders, "id", orderId);
        if (o == null) return "订单不存在";
        return "代驾费 " + scanAmount(o) + " 元，" + (s(o, "orderStatus").equals("D") ? "已支付" : "未支付");
    }

    /** The amount the pay QR asked for, or the order's total. */
    private static String scanAmount(JsonObject o) {
        return s(o, "_payAmount").isEmpty() ? s(o, "totalAmount") : s(o, "_payAmount");
    }

    /** Records the passenger's scan payment: settles the order and pushes 23; returns an error text or null. */
    synchronized String scanPaid(String orderId) {
        JsonObject o = find(orders, "id", orderId);
        if (o == null) return "订单不存在";
        if (!in(s(o, "orderStatus"), "B", "C")) return "订单当前不可支付";
        if (d(o, "actualAmount") <= 0) o.addProperty("actualAmount", scanAmount(o));
        JsonObject res = settle(o, "B");
        if (res.get("code").getAsInt() != 200) return s(res, "msg");
        server.push(s(o, "serviceId"), "23", "乘客已扫码支付" + money(d(o, "actualAmount")) + "元", id(o), "");
        return null;
    }

    synchronized String addOrder(JsonObject o) {
        if (s(o, "id").isEmpty()) o.addProperty("id", next("o"));
        if (s(o, "orderCode").isEmpty()) o.addProperty("orderCode", "DJ" + seq);
        if (s(o, "tenantid").isEmpty()) o.addProperty("tenantid", s(tenant, "gsid"));
        if (s(o, "createTime").isEmpty()) o.addProperty("createTime", now());
        o.addProperty("orderStatus", "A");
        o.addProperty("serviceId", "");
        fillOrder(o);
        orders.add(o);
        for (JsonObject dr : drivers) {
            if (canTake(dr, o)) {
                offerTo(o, dr);
                break;
            }
        }
        return id(o);
    }

    synchronized boolean completeTopUp(String prepayId) {
        JsonObject t = find(topups, "prepayId", prepayId);
        if (t == null || !s(t, "paid").isEmpty()) return false;
        t.addProperty("paid", now());
        book(walletOf(s(t, "userid")), "B", d(t, "amount"), "微信充值", prepayId);
        return true;
    }

    synchronized int approveWithdrawals(String driverId) {
        int n = 0;
        for (JsonObject x : where(withdrawals, "userid", driverId)) {
            if (!s(x, "paid").isEmpty()) continue;
            JsonObject w = walletOf(driverId);
            w.addProperty("amount", money(d(w, "amount") - d(x, "money")));
            book(w, "A", -d(x, "money"), s(x, "txtype").equals("A") ? "提现到微信" : "提现到银行卡", id(x));
            x.addProperty("paid", now());
            n++;
        }
        return n;
    }

    synchronized boolean review(String driverId, boolean approve) {
        JsonObject dr = driver(driverId);
        if (dr == null || !s(dr, "flag").equals("B")) return false;
        dr.addProperty("flag", approve ? "D" : "C");
        return true;
    }

    synchronized String json(String kind, String key, String value) {
        List<JsonObject> list = kind.equals("orders") ? orders : kind.equals("drivers") ? drivers : wallets;
        JsonObject o = find(list, key, value);
        return o == null ? null : o.toString();
    }

    synchronized List<String> replies() { return new ArrayList<>(replies); }

    synchronized List<String> uploadNames() {
        List<String> out = new ArrayList<>();
        for (JsonObject u : uploads) out.add(s(u, "name"));
        return out;
    }

    // ---- login, codes, versions ------------------------------------------------------------

    private JsonObject login(Req r) {
        String phone = r.p("username").isEmpty() ? r.p("custTel") : r.p("username");
        if (r.p("login").equals("C")) return register(r, phone);
        if (phone.isEmpty() || r.p("password").isEmpty()) return fail(400, "请输入手机号和密码");
        JsonObject dr = find(drivers, "phone", phone);
        if (dr == null || !s(dr, "password").equals(r.p("password"))) return fail(400, "手机号或密码错误");
        if (!r.p("cid").isEmpty() && !r.p("cid").equals(s(dr, "tenantid"))) return fail(400, "该账号不属于本平台");
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, id(dr));
        dr.addProperty("mobilelogo", r.p("mobilelogo"));
        derive(dr);
        JsonObject res = env(200, "登录成功", null);
        res.addProperty("token", token);
        res.addProperty("userid", id(dr));
        res.addProperty("username", s(dr, "name"));
        res.addProperty("url", photoUrl(dr));
        res.addProperty("balance", s(walletOf(id(dr)), "balance"));
        for (String k : LOGIN_FIELDS) res.addProperty(k, s(dr, k));
        return res;
    }

    /** The register form of LoginReq (login "C", SMS code in remark): creates a driver, flag A. */
    private JsonObject register(Req r, String phone) {
        if (!phone.matches("1\\d{10}")) return fail(400, "请输入正确的手机号");
        if (find(drivers, "phone", phone) != null) return fail(400, "该手机号已注册");
        if (r.p("password").length() < 6) return fail(400, "密码不能少于6位");
        if (!useSms(phone, r.p("remark").isEmpty() ? r.p("code") : r.p("remark"))) return fail(400, "验证码错误或已过期");
        JsonObject dr = obj("id", next("d"), "phone", phone, "password", r.p("password"), "flag", "A", "name", "",
                "tenantid", r.p("cid").isEmpty() ? s(tenant, "gsid") : r.p("cid"), "cityid", r.p("cityid"),
                "countyid", r.p("countyid"), "cityname", "", "servicetype", "A", "ifbind", "B", "flagywy", "C", "commission", "0");
        drivers.add(dr);
        walletOf(id(dr));
        derive(dr);
        return done("注册成功");
    }

    synchronized void publishVersion(String version, String ifupdate, String remark, String url) {
        tenant.add("version", obj("version", version, "filename", url, "remark", remark, "ifupdate", ifupdate));
    }

    private JsonObject version(Req r) {
        if (!r.p("gsid").isEmpty() && !r.p("gsid").equals(s(tenant, "gsid"))) return fail(400, "未知的平台编号");
        if (!r.p("type").isEmpty() && !r.p("type").equals("Android")) return fail(400, "未知的系统类型");
        return ok(tenant.getAsJsonObject("version"));
    }

    /** /message/send (register, customer code) and /message/uppwdsend (forgotten password). */
    private JsonObject sendCode(Req r) {
        String phone = r.p("PhoneNumbers").isEmpty() ? r.p("lb") : r.p("PhoneNumbers");
        if (!phone.matches("1\\d{10}")) return fail(400, "请输入正确的手机号");
        boolean known = find(drivers, "phone", phone) != null;
        if (r.path.equals("/message/uppwdsend") && !known) return fail(400, "该手机号未注册");
        if (!r.p("registerphone").isEmpty() && known) return fail(400, "该手机号已注册");
        // The code is only kept in memory here, and printed when logging is on. A real code
        // service would send it to the phone as a text message, but no message is sent.
        String code = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
        sms.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis())});
        if (StubServer.log) System.out.println("[sms] " + phone + ": " + code);
        return done("验证码已发送");
    }

    private boolean useSms(String phone, String code) {
        String[] c = sms.get(phone);
        if (c == null || !c[0].equals(code) || System.currentTimeMillis() - Long.parseLong(c[1]) > SMS_MS) return false;
        sms.remove(phone);
        return true;
    }

    private JsonObject resetPassword(Req r) {
        JsonObject dr = find(drivers, "phone", r.p("phon"));
        if (dr == null) return fail(400, "该手机号未注册");
        if (r.p("pwd").length() < 6) return fail(400, "密码不能少于6位");
        if (!useSms(r.p("phon"), r.p("code"))) return fail(400, "验证码错误或已过期");
        dr.addProperty("password", r.p("pwd"));
        tokens.values().removeIf(v -> v.equals(id(dr)));
        return done("密码修改成功");
    }

    // ---- orders ----------------------------------------------------------------------------

    /** StartOrderReq {id, orderCc, serviceId}: moves the order and the driver by the letter. */
    private JsonObject receiving(Req r) {
        JsonObject dr = r.driver;
        String letter = r.p("orderCc");
        if (!self(r, "serviceId")) return fail(1001, "账号信息不一致，请重新登录");
        JsonObject o = find(orders, "id", r.p("id"));
        if (o == null) return fail(1000, "订单不存在");
        String st = s(o, "orderStatus");
        boolean mine = s(o, "serviceId").equals(id(dr));
        if (st.equals("E")) return fail(1000, "订单已取消");
        if (st.equals("D")) return fail(1000, "订单已完成");
        String t = now();
        switch (letter) {
            case "C": // accept (grab)
                if (!(st.equals("A") && s(o, "serviceId").isEmpty()) && !(st.equals("F") && mine)) return fail(1000, "订单已被其他司机接走");
                JsonObject cur = currentOrder(dr);
                if (cur != null && cur != o) return fail(400, "您还有未完成的订单");
                assign(o, dr, "G", "C");
                o.addProperty("_acceptedAt", t);
                derive(dr);
                return ok(obj("custvirnum", s(o, "customerTel")));
            case "D": // reject
                if (!mine || !in(s(o, "servicestatus"), "B", "C")) return fail(1000, "订单状态已变更");
                assign(o, null, "A", "");
                markRejected(o, id(dr));
                derive(dr);
                return done("拒单成功");
            case "E": case "H": case "N": case "G": case "F": case "M": case "K":
                if (!mine) return fail(1000, "该订单已不属于您");
                if (st.equals("C") && !letter.equals("K")) return fail(1000, "订单已结束服务");
                step(o, letter, t);
                derive(dr);
                return done("操作成功");
            default:
                return fail(400, "未知的订单状态: " + letter);
        }
    }

    /** E arrived, H waiting starts, N customer aboard, G driving, F halfway wait, M wait over, K trip end. */
    private static void step(JsonObject o, String letter, String t) {
        o.addProperty("servicestatus", letter);
        JsonArray halfways = o.getAsJsonArray("tDjHalfways");
        JsonObject last = halfways.size() == 0 ? null : halfways.get(halfways.size() - 1).getAsJsonObject();
        boolean waiting = last != null && s(last, "endtime").isEmpty();
        switch (letter) {
            case "H":
                if (!o.has("startappointment")) o.addProperty("startappointment", t);
                break;
            case "N": case "G":
                if (!o.has("startappointment")) o.addProperty("startappointment", t);
                if (!o.has("endappointment")) {
                    o.addProperty("endappointment", t);
                    o.addProperty("beforetime", String.valueOf((millis(t) - millis(s(o, "startappointment"))) / 1000));
                }
                if (!o.has("servicestarttime")) o.addProperty("servicestarttime", t);
                o.addProperty("orderStatus", "B");
                break;
            case "F":
                if (!waiting) halfways.add(obj("begintime", t, "endtime", ""));
                break;
            case "M":
                if (waiting) last.addProperty("endtime", t);
                long secs = 0;
                for (JsonElement h : halfways) {
                    JsonObject x = h.getAsJsonObject();
                    secs += (millis(s(x, "endtime")) - millis(s(x, "begintime"))) / 1000;
                }
                o.addProperty("stoptime", String.valueOf(secs));
                break;
            case "K":
                if (waiting) last.addProperty("endtime", t);
                if (!o.has("travelendtime")) o.addProperty("travelendtime", t);
                o.addProperty("orderStatus", s(o, "orderStatus").equals("C") ? "C" : "B");
                break;
            default:
                break;
        }
    }

    private JsonObject orderById(Req r) {
        JsonObject o = find(orders, "id", r.p("id"));
        if (o == null || !(s(o, "serviceId").equals(id(r.driver)) || s(o, "orderStatus").equals("A"))) return fail(400, "订单不存在");
        return ok(pub(o));
    }

    private JsonObject ordersByService(Req r) {
        List<JsonObject> mine = where(orders, "serviceId", r.p("serviceId").isEmpty() ? id(r.driver) : r.p("serviceId"));
        mine.sort(Comparator.comparing((JsonObject o) -> s(o, "createTime")).reversed());
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : mine) out.add(pub(o));
        return ok(arr(out));
    }

    /** Paid orders of today (type d) or this month (type m) finished by the driver. */
    private List<JsonObject> paid(String driverId, String prefix) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : where(orders, "serviceId", driverId)) {
            if (s(o, "orderStatus").equals("D") && s(o, "travelendtime").startsWith(prefix)) out.add(o);
        }
        return out;
    }

    private JsonObject ordersByType(Req r) {
        String prefix = r.p("type").equals("m") ? today().substring(0, 7) : today();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : paid(r.p("serviceid").isEmpty() ? id(r.driver) : r.p("serviceid"), prefix)) out.add(pub(o));
        return ok(arr(out));
    }

    /** WriteCustomerInfoReq or ChangeZhongdianReq: whichever fields came. */
    private JsonObject editOrder(Req r) {
        JsonObject o = myOrder(r, "id");
        if (o == null) return fail(400, "订单不存在或不属于您");
        for (String k : new String[]{"customerName", "customerTel", "destination", "destinationX", "destinationY"}) {
            if (!r.p(k).isEmpty()) o.addProperty(k, r.p(k));
        }
        return done("修改成功");
    }

    /** /order/create holds the dispatch while the driver enters an order; /order/stop releases it. */
    private JsonObject holdDispatch(Req r) {
        if (!self(r, "serviceid")) return fail(400, "账号信息不一致");
        if (r.path.endsWith("/stop")) {
            r.driver.remove("_creating");
            offer(r.driver);
            return done("已结束创单");
        }
        if (currentOrder(r.driver) != null) return fail(400, "您还有未完成的订单");
        r.driver.addProperty("_creating", now());
        return done("创单中，暂停派单");
    }

    /** ChuangjianDdReq: the driver enters a customer's order (source I) and serves it at once. */
    private JsonObject serviceAdd(Req r) {
        JsonObject dr = r.driver;
        String tel = r.p("customerTel");
        if (!tel.matches("1\\d{10}")) return fail(400, "请输入11位正确手机号");
        if (r.p("appointmentPlace").isEmpty() || r.p("destination").isEmpty()) return fail(400, "请输入起点和终点");
        if (!tel.equals(s(dr, "phone")) && !useSms(tel, r.p("code"))) return fail(400, "验证码错误或已过期");
        if (currentOrder(dr) != null) return fail(400, "您还有未完成的订单");
        JsonObject c = find(customers, "tel", tel);
        if (c == null) {
            c = obj("id", next("c"), "name", "", "tel", tel, "balance", "0.00");
            customers.add(c);
        }
        String t = now();
        JsonObject o = obj("id", next("o"), "orderCode", "DJ" + seq, "orderSource", "I", "custId", id(c),
                "customerName", s(c, "name"), "customerTel", tel, "displaytime", t, "appointmentTime", t, "createTime", t,
                "tenantid", s(dr, "tenantid"), "electronicFence", "B");
        copy(r, o, "appointmentPlace", "apX", "apY", "destination", "destinationX", "destinationY", "countyid",
                "cityname", "cooperationpoint", "typedriving");
        fillOrder(o);
        assign(o, dr, "G", "B");
        orders.add(o);
        dr.remove("_creating");
        derive(dr);
        return ok(pub(o));
    }

    /** /order/htinerar stores the trip fees; /order/costs too, and settles when a payway came. */
    private JsonObject saveFees(Req r) {
        JsonObject o = myOrder(r, "id");
        if (o == null) return fail(400, "订单不存在或不属于您");
        if (s(o, "orderStatus").equals("D")) return done("订单已支付");
        if (s(o, "orderStatus").equals("E")) return fail(400, "订单已取消");
        for (String k : FEE_FIELDS) if (r.params.containsKey(k) && !(k.startsWith("destination") && r.p(k).isEmpty())) o.addProperty(k, r.p(k));
        if (r.path.equals("/order/htinerar")) return done("保存成功");
        if (!in(s(o, "servicestatus"), "K")) return fail(409, "行程尚未结束");
        if (!r.p("couponid").isEmpty()) o.addProperty("_couponid", r.p("couponid"));
        o.addProperty("orderStatus", "C");
        // a scan payment is settled when the passenger's payment comes in (scanPaid), never on the driver's word
        if (r.p("payway").equals("B")) return fail(402, "乘客尚未扫码支付，请等待乘客完成支付");
        return r.p("payway").isEmpty() ? done("费用已确认") : settle(o, r.p("payway"));
    }

    /**
     * Settles an order: A cash (the platform's share comes out of the driver's wallet; 400 with the
     * missing amount as msg when it is short), B scanned payment and C online (customer's balance):
     * the driver's share goes into the wallet.
     */
    private JsonObject settle(JsonObject o, String payway) {
        double amount = d(o, "actualAmount") > 0 ? d(o, "actualAmount") : d(o, "totalAmount");
        double fee = Math.round(amount * d(tenant, "commissionRate") * 100) / 100.0;
        JsonObject w = walletOf(s(o, "serviceId"));
        String code = s(o, "orderCode");
        switch (payway) {
            case "A":
                double free = d(w, "balance") - d(w, "amount");
                if (free < fee) return fail(400, money(fee - free));
                book(w, "F", -fee, "订单" + code + "收现金，平台服务费", code);
                o.addProperty("payment", "C");
                break;
            case "B":
                book(w, "C", amount - fee, "订单" + code + "扫码收款", code);
                o.addProperty("payment", "D");
                break;
            case "C":
                JsonObject c = find(customers, "id", s(o, "custId"));
                if (c == null || d(c, "balance") < amount) return fail(402, "乘客账户余额不足，请选择其他收款方式");
                c.addProperty("balance", money(d(c, "balance") - amount));
                book(w, "C", amount - fee, "订单" + code + "线上收款", code);
                o.addProperty("payment", "B");
                break;
            default:
                return fail(400, "未知的收款方式: " + payway);
        }
        JsonObject coupon = find(coupons, "id", s(o, "_couponid"));
        if (coupon != null && !payway.equals("C")) coupon.addProperty("used", id(o));
        if (find(managers, "custMid", s(o, "accountmanager")) != null) o.addProperty("_manager", s(o, "accountmanager"));
        o.addProperty("actualAmount", money(amount));
        o.addProperty("driverCost", money(amount - fee));
        o.addProperty("orderStatus", "D");
        o.addProperty("_paidAt", now());
        if (!o.has("travelendtime")) o.addProperty("travelendtime", now());
        JsonObject dr = driver(s(o, "serviceId"));
        if (dr != null) derive(dr);
        return done("收款成功");
    }

    private JsonObject cashPayment(Req r) {
        JsonObject o = myOrder(r, "orderid");
        if (o == null) return fail(409, "订单不存在或不属于您");
        if (!s(o, "orderStatus").equals("C")) return fail(409, "订单不是待支付状态");
        return settle(o, "A");
    }

    /** The QR the passenger scans: a page of this server that shows what is to pay (see /pay/scan). */
    private JsonObject payUrl(Req r) {
        JsonObject o = myOrder(r, "id");
        if (o == null) return fail(400, "订单不存在或不属于您");
        if (d(r.p("amount")) <= 0) return fail(400, "收款金额不正确");
        o.addProperty("_payAmount", money(d(r.p("amount"))));
        return ok(obj("url", StubServer.BASE + "/pay/scan?order=" + id(o) + "&amount=" + money(d(r.p("amount"))) + "&payway=" + r.p("payway")));
    }

    /** Seconds since the order was offered to the driver (the grab screen counts down from it). */
    private JsonObject orderTime(Req r) {
        JsonObject o = find(orders, "id", r.p("orderid"));
        if (o == null) return fail(400, "订单不存在");
        String since = s(o, "_offeredAt").isEmpty() ? s(o, "createTime") : s(o, "_offeredAt");
        return done(String.valueOf(Math.max(0, (System.currentTimeMillis() - millis(since)) / 1000)));
    }

    /** driverCancel cancels the order (driver-entered ones); driverCancel1 gives it back to the pool. */
    private JsonObject driverCancel(Req r) {
        JsonObject o = myOrder(r, "id");
        if (o == null) return fail(400, "订单不存在或不属于您");
        if (!in(s(o, "orderStatus"), "F", "G", "B")) return fail(400, "订单当前不可取消");
        if (r.path.endsWith("1")) {
            assign(o, null, "A", "");
            markRejected(o, id(r.driver));
        } else {
            o.addProperty("orderStatus", "E");
            o.addProperty("_cancelledBy", "driver");
        }
        derive(r.driver);
        return done("取消订单成功");
    }

    private JsonObject transfer(Req r) {
        JsonObject o = myOrder(r, "orderid");
        JsonObject to = driver(r.p("serviceid"));
        if (o == null) return fail(400, "订单不存在或不属于您");
        if (!in(s(o, "servicestatus"), "B", "C") || !in(s(o, "orderStatus"), "F", "G")) return fail(400, "服务已开始，不能转单");
        if (to == null || to == r.driver || !s(to, "flag").equals("D")) return fail(400, "无法转给该司机");
        if (openListen(to) == null || currentOrder(to) != null) return fail(400, "该司机当前不能接单");
        markRejected(o, id(r.driver));
        offerTo(o, to);
        derive(r.driver);
        return done("转单成功");
    }

    private JsonObject trajectory(Req r) {
        JsonObject o = myOrder(r, "orderid");
        if (o == null) return fail(400, "订单不存在或不属于您");
        if (!r.p("mileage").isEmpty()) o.addProperty("actualMileage", r.p("mileage"));
        if (!r.p("totalAmount").isEmpty()) o.addProperty("totalAmount", r.p("totalAmount"));
        if (d(r.p("x")) != 0) {
            r.driver.addProperty("x", r.p("x"));
            r.driver.addProperty("y", r.p("y"));
        }
        return done("上传成功");
    }

    /** PostLocationReq: the driver's place (serviceX latitude, serviceY longitude). */
    private JsonObject position(Req r) {
        if (d(r.p("serviceX")) == 0) return fail(400, "位置无效");
        r.driver.addProperty("x", r.p("serviceX"));
        r.driver.addProperty("y", r.p("serviceY"));
        return done("上传成功");
    }

    // ---- home, map, listening --------------------------------------------------------------

    private long listenSeconds(String driverId, String prefix) {
        long secs = 0, t = System.currentTimeMillis();
        for (JsonObject l : where(listens, "driverid", driverId)) {
            if (!s(l, "starttime").startsWith(prefix)) continue;
            long end = s(l, "endtime").isEmpty() ? t : Math.min(t, millis(s(l, "endtime")));
            secs += Math.max(0, (end - millis(s(l, "starttime"))) / 1000);
        }
        return secs;
    }

    private static double sum(List<JsonObject> list, String key) {
        double v = 0;
        for (JsonObject o : list) v += d(o, key);
        return v;
    }

    private JsonObject homeFigures(Req r) {
        String did = r.p("serviceid").isEmpty() ? id(r.driver) : r.p("serviceid");
        JsonObject dr = driver(did);
        if (dr == null) return fail(400, "司机不存在");
        List<JsonObject> day = paid(did, today());
        return ok(obj("moath", money(sum(paid(did, today().substring(0, 7)), "driverCost")), "day", money(sum(day, "driverCost")),
                "num", day.size(), "score", s(dr, "score"), "daytime", listenSeconds(did, today())));
    }

    private List<JsonObject> located(JsonObject except) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject dr : drivers) {
            if (dr != except && s(dr, "flag").equals("D") && !s(dr, "x").isEmpty()) out.add(dr);
        }
        return out;
    }

    private JsonObject nearbyTeam(Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject dr : located(r.driver)) {
            if (metres(d(r.p("newX")), d(r.p("newY")), d(dr, "x"), d(dr, "y")) > 10_000) continue;
            list.add(obj("name", s(dr, "name"), "otherServiceX", s(dr, "x"), "otherServiceY", s(dr, "y"),
                    "url", photoUrl(dr), "age", s(dr, "age"), "tel", s(dr, "phone")));
        }
        return ok(obj("num", list.size(), "listi", arr(list)));
    }

    private JsonObject driverMap(Req r) {
        List<JsonObject> list = new ArrayList<>();
        int working = 0;
        for (JsonObject dr : located(null)) {
            if (!s(dr, "tenantid").equals(r.p("tenantid").isEmpty() ? s(r.driver, "tenantid") : r.p("tenantid"))) continue;
            boolean serving = s(dr, "workingstate").equals("E");
            if (serving) working++;
            list.add(obj("type", serving ? "A" : "B", "phone", s(dr, "phone"), "grade", s(dr, "servgrade"), "name", s(dr, "name"),
                    "id", id(dr), "todayfinsh", paid(id(dr), today()).size(), "monthfinsh", paid(id(dr), today().substring(0, 7)).size(),
                    "x", s(dr, "x"), "y", s(dr, "y"), "url", photoUrl(dr)));
        }
        return ok(obj("workingnum", working, "freenum", list.size() - working, "list", arr(list)));
    }

    /** Listening, free drivers near (x, y), nearest first: the transfer targets. */
    private JsonObject nearbyDrivers(Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject dr : located(r.driver)) {
            if (openListen(dr) == null || currentOrder(dr) != null) continue;
            double m = metres(d(r.p("x")), d(r.p("y")), d(dr, "x"), d(dr, "y"));
            if (m > 20_000) continue;
            list.add(obj("distance", Math.round(m), "phone", s(dr, "phone"), "grade", s(dr, "servgrade"), "name", s(dr, "name"),
                    "id", id(dr), "daytime", listenSeconds(id(dr), today()), "finsh", paid(id(dr), today()).size()));
        }
        list.sort(Comparator.comparingDouble(o -> d(o, "distance")));
        JsonObject data = obj("listi", arr(list));
        data.addProperty("num", list.size());
        return ok(data);
    }

    private JsonObject listen(Req r) {
        JsonObject dr = r.driver;
        JsonObject open = openListen(dr);
        switch (r.path) {
            case "/listenwater/newlistennumber": // has the driver's work photo been taken today?
                if (!s(dr, "flag").equals("D")) return fail(400, "请先完成实名认证");
                boolean photo = false;
                for (JsonObject u : uploads) {
                    photo |= s(u, "id").equals(id(dr)) && s(u, "filetype").equals("B") && s(u, "time").startsWith(today());
                }
                return ok(obj("flag", photo ? "Y" : "N"));
            case "/listenwater/listennumber":
                if (!s(dr, "flag").equals("D")) return fail(400, "请先完成实名认证");
                if (!r.p("countyid").isEmpty()) dr.addProperty("countyid", r.p("countyid"));
                if (open != null) return fail(201, "您已在听单中");
                listens.add(obj("driverid", id(dr), "starttime", now(), "endtime", ""));
                derive(dr);
                offer(dr);
                return done("开始听单");
            case "/listenwater/stoplisten":
                if (currentOrder(dr) != null && !s(currentOrder(dr), "orderStatus").equals("F")) return fail(400, "服务中，不能停止听单");
                if (open == null) return fail(400, "您当前未在听单");
                break;
            default: // /carstate/out: logging out ends listening and the session
                tokens.remove(r.token);
                break;
        }
        if (open != null) open.addProperty("endtime", now());
        JsonObject offered = currentOrder(dr);
        if (offered != null && s(offered, "orderStatus").equals("F")) assign(offered, null, "A", "");
        derive(dr);
        return done(r.path.equals("/carstate/out") ? "退出成功" : "已停止听单");
    }

    private JsonObject listenReport(Req r) {
        String did = r.p("driverid").isEmpty() ? id(r.driver) : r.p("driverid");
        String month = r.p("date").isEmpty() ? today().substring(0, 7) : r.p("date").substring(0, Math.min(7, r.p("date").length()));
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject l : where(listens, "driverid", did)) if (s(l, "starttime").startsWith(month)) mine.add(l);
        mine.sort(Comparator.comparing((JsonObject l) -> s(l, "starttime")).reversed());
        int size = d(r.p("pageSize")) >= 1 ? (int) d(r.p("pageSize")) : 10;
        int from = Math.max(0, ((int) d(r.p("pageNo")) - 1) * size);
        List<JsonObject> page = new ArrayList<>();
        long t = System.currentTimeMillis();
        for (int i = from; i < Math.min(mine.size(), from + size); i++) {
            JsonObject l = mine.get(i);
            long end = s(l, "endtime").isEmpty() ? t : millis(s(l, "endtime"));
            page.add(obj("starttime", s(l, "starttime"), "endtime", s(l, "endtime"), "time", duration((end - millis(s(l, "starttime"))) / 1000)));
        }
        return ok(obj("monthtime", duration(listenSeconds(did, month)), "listenwaterList", arr(page)));
    }

    /** Orders (flag A) or takings (flag B) of paid orders by day, month or all time. */
    private JsonObject ranking(Req r) {
        String prefix = !r.p("day").isEmpty() ? r.p("day").substring(0, Math.min(10, r.p("day").length()))
                : !r.p("month").isEmpty() ? r.p("month").substring(0, Math.min(7, r.p("month").length())) : "";
        boolean byMoney = r.p("flag").equals("B");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject dr : drivers) {
            if (!s(dr, "flag").equals("D") || !s(dr, "tenantid").equals(s(r.driver, "tenantid"))) continue;
            List<JsonObject> done = paid(id(dr), prefix);
            rows.add(obj("num", done.size(), "realName", s(dr, "name"), "companyName", s(tenant, "name"),
                    "totalAmount", money(sum(done, "actualAmount")), "_id", id(dr)));
        }
        rows.sort((a, b) -> Double.compare(d(b, byMoney ? "totalAmount" : "num"), d(a, byMoney ? "totalAmount" : "num")));
        JsonArray mine = new JsonArray();
        for (int i = 0; i < rows.size(); i++) {
            JsonObject row = rows.get(i);
            row.addProperty("ranking", String.valueOf(i + 1));
            if (s(row, "_id").equals(id(r.driver))) mine.add(pub(row));
            rows.set(i, pub(row));
        }
        return ok(obj("myInfo", mine, "driverrank", arr(rows)));
    }

    // ---- tenant data, coupons, reports, files ----------------------------------------------

    private JsonObject tenantData(Req r) {
        String tid = r.p("tenantid");
        if (!tid.isEmpty() && !tid.equals(s(tenant, "gsid"))) return fail(400, "未知的租户");
        switch (r.path) {
            case "/rule/lista": return ok(tenant.get("rules"));
            case "/waitfor/lista": return ok(tenant.get("waiting"));
            case "/parameter/parameter": return ok(tenant.get("params"));
            case "/publish/driverSelect": return ok(obj("lista", tenant.get("notices")));
            case "/reason/list": return ok(tenant.get("reasons"));
            default:
                List<JsonObject> fences = new ArrayList<>();
                for (JsonElement f : tenant.getAsJsonArray("fences")) {
                    JsonObject fo = f.getAsJsonObject();
                    if (r.p("enclosuretype").isEmpty() || s(fo, "enclosuretype").equals(r.p("enclosuretype"))) fences.add(fo);
                }
                return ok(arr(fences));
        }
    }

    private JsonObject coupons(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : where(coupons, "customerid", r.p("customerid"))) {
            if (!s(c, "used").isEmpty()) continue;
            out.add(obj("couponrules", obj("id", id(c), "minimamount", s(c, "minimamount"), "couponType", s(c, "couponType"),
                    "couponAmount", s(c, "couponAmount"))));
        }
        return ok(arr(out));
    }

    /** /driverdf/custid: the customer's earlier reports (latest fills the form); /driverdf adds one. */
    private JsonObject firstReport(Req r) {
        if (r.path.equals("/driverdf/custid")) {
            List<JsonObject> mine = where(reports, "custid", r.p("custid"));
            JsonObject data = mine.isEmpty() ? new JsonObject() : pub(mine.get(mine.size() - 1));
            data.addProperty("num", mine.size());
            return ok(data);
        }
        JsonObject o = find(orders, "id", r.p("orderid"));
        if (o == null) return fail(400, "订单不存在");
        if (r.p("asutomobilebrand").isEmpty()) return fail(400, "请输入车辆品牌");
        JsonObject rep = obj("custid", s(o, "custId"), "time", now());
        copy(r, rep, "orderid", "serviceid", "servicename", "sex", "automobilegrade", "ismileage", "asutomobilebrand",
                "licenseplate", "tenantid", "remarks");
        reports.add(rep);
        return done("操作成功");
    }

    private JsonObject reimbursement(Req r) {
        if (find(orders, "id", r.p("orderCode")) == null && find(orders, "orderCode", r.p("orderCode")) == null) return fail(400, "订单不存在");
        if (d(r.p("applicationAmount")) <= 0) return fail(400, "请输入正确的报销金额");
        JsonObject x = obj("id", next("bx"), "time", now(), "state", "待审核");
        copy(r, x, "orderCode", "applicantId", "applicantName", "applicationAmount", "remark", "tenantid");
        reimbursements.add(x);
        return done("报销申请已提交");
    }

    /** Multipart part "file" plus "id" (driver or order) and "filetype"; served back at /files/. */
    private JsonObject upload(Req r) {
        byte[] data = r.files.get("file");
        if (data == null || data.length == 0) return fail(400, "未收到文件");
        String orig = r.fileNames.get("file");
        String ext = orig != null && orig.lastIndexOf('.') > 0 ? orig.substring(orig.lastIndexOf('.')).toLowerCase() : ".jpg";
        String name = next("f") + ext;
        String url = server.storeFile(name, data);
        uploads.add(obj("name", name, "id", r.p("id"), "filetype", r.p("filetype"), "time", now(), "by", id(r.driver)));
        return env(200, "上传成功", obj("uid", name, "name", name, "status", "done", "response", url));
    }

    // ---- driver profile --------------------------------------------------------------------

    private JsonObject driverInfo(Req r) {
        JsonObject dr = driver(r.p("id").isEmpty() ? id(r.driver) : r.p("id"));
        if (dr == null) return fail(400, "司机不存在");
        switch (r.path) {
            case "/servicepersonal/bank": return ok(dr.has("bank") ? dr.get("bank") : obj("bank", "", "name", "", "cardnumber", ""));
            case "/servicepersonal/selectResident": return ok(dr.has("resident") ? dr.get("resident") : obj("apx", "", "apy", "", "resident", ""));
            default:
                JsonObject data = dr.has("auth") ? dr.getAsJsonObject("auth").deepCopy() : new JsonObject();
                for (String k : new String[]{"cardurl", "backurl", "licenseurl", "licensebackurl"}) { // uploads are stored by name
                    if (!s(data, k).contains("://")) data.addProperty(k, fileUrl(s(data, k)));
                }
                data.addProperty("id", id(dr));
                data.addProperty("flagywy", s(dr, "flagywy"));
                return ok(data);
        }
    }

    private JsonObject editDriver(Req r) {
        JsonObject dr = r.driver;
        String[] ids = {"id", "driverid", "serviceid"};
        for (String k : ids) if (!self(r, k)) return fail(400, "只能修改本人的信息");
        switch (r.path) {
            case "/servicepersonal/edit": // AuthenReq
                if (r.p("realname").isEmpty() || !r.p("idcard").matches("\\d{17}[\\dXx]")) return fail(400, "请填写正确的姓名和身份证号");
                if (r.p("cardurl").isEmpty() || r.p("licenseurl").isEmpty()) return fail(400, "请上传证件照片");
                JsonObject auth = new JsonObject();
                copy(r, auth, AUTH_FIELDS);
                dr.add("auth", auth);
                dr.addProperty("name", r.p("realname"));
                if (in(s(dr, "flag"), "A", "C")) dr.addProperty("flag", "B");
                return done("资料已提交，请等待审核");
            case "/servicepersonal/edit1":
                dr.addProperty("flagywy", r.p("flagywy"));
                return done("申请已提交，请等待审核");
            case "/servicepersonal/edit2":
                dr.addProperty("mobilelogo", "");
                return done("设备已解绑，请用新设备登录");
            case "/servicepersonal/address":
                dr.add("resident", obj("apx", r.p("apx"), "apy", r.p("apy"), "resident", r.p("resident")));
                return done("地址保存成功");
            case "/servicepersonal/updateServicePwd":
                if (!r.p("oldPassword").equals(s(dr, "password"))) return fail(400, "原密码错误");
                if (r.p("newPassword").length() < 6) return fail(400, "新密码不能少于6位");
                dr.addProperty("password", r.p("newPassword"));
                return done("密码修改成功");
            case "/servicepersonal/updateTel":
                if (!r.p("tel").matches("1\\d{10}")) return fail(400, "请输入正确的手机号");
                JsonObject other = find(drivers, "phone", r.p("tel"));
                if (other != null && other != dr) return fail(400, "该手机号已被使用");
                dr.addProperty("phone", r.p("tel"));
                return done("手机号修改成功");
            case "/servicepersonal/bindopenid":
                if (r.p("openid").isEmpty()) return fail(400, "缺少openid");
                dr.addProperty("openid", r.p("openid"));
                dr.addProperty("wxname", r.p("wxname"));
                dr.addProperty("wxurl", r.p("wxurl"));
                dr.addProperty("ifbind", "A");
                return done("绑定成功");
            default: // unbundlingopenid
                if (!s(dr, "ifbind").equals("A")) return fail(400, "尚未绑定微信");
                for (String k : new String[]{"openid", "wxname", "wxurl"}) dr.addProperty(k, "");
                dr.addProperty("ifbind", "B");
                return done("解绑成功");
        }
    }

    private JsonObject evaluations(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : where(evaluations, "serviceid", r.p("serviceid").isEmpty() ? id(r.driver) : r.p("serviceid"))) out.add(pub(e));
        out.sort(Comparator.comparing((JsonObject e) -> s(e, "creatime")).reversed());
        return ok(arr(out));
    }

    // ---- money -----------------------------------------------------------------------------

    private JsonObject wallet(Req r) {
        if (r.path.equals("/walletdetailed/walletd")) {
            JsonObject own = find(wallets, "id", r.p("walletd"));
            if (own == null || !s(own, "userid").equals(id(r.driver))) return fail(400, "钱包不存在");
            List<JsonObject> out = where(records, "walletd", id(own));
            out.sort(Comparator.comparing((JsonObject o) -> s(o, "ptime")).reversed());
            return ok(arr(out));
        }
        if (!self(r, "userid")) return fail(400, "只能查看本人的钱包");
        JsonObject w = walletOf(id(r.driver));
        if (r.path.equals("/wallet/userid")) return ok(w);
        String month = r.p("date").isEmpty() ? today().substring(0, 7) : r.p("date");
        List<JsonObject> rows = new ArrayList<>();
        double income = 0, deduction = 0;
        for (JsonObject rec : where(records, "walletd", id(w))) {
            if (!s(rec, "ptime").startsWith(month)) continue;
            String type = s(rec, "sourcebalance");
            if (in(type, "C", "D", "H")) income += d(rec, "amount");
            if (in(type, "E", "F", "G", "I")) deduction -= d(rec, "amount");
            rows.add(obj("sourcebalance", type, "ptime", s(rec, "ptime"), "amount", s(rec, "amount"), "remarks", s(rec, "remarks")));
        }
        rows.sort(Comparator.comparing((JsonObject o) -> s(o, "ptime")).reversed());
        return ok(obj("income", money(income), "deduction", money(deduction), "walletdetailed", arr(rows)));
    }

    /** TixianChongzhiReq: the money waits as "amount" (pending) until the back office pays it out. */
    private JsonObject withdrawal(Req r) {
        JsonObject dr = r.driver;
        JsonObject w = walletOf(id(dr));
        double m = d(r.p("money"));
        if (m <= 0) return fail(400, "请输入正确的提现金额");
        if (m > d(w, "balance") - d(w, "amount") + 1e-9) return fail(400, "可提余额不足");
        if (r.p("txtype").equals("A") && !s(dr, "ifbind").equals("A")) return fail(400, "请先绑定微信");
        if (r.p("txtype").equals("B")) {
            if (r.p("cardnumber").isEmpty() || r.p("bank").isEmpty()) return fail(400, "请填写银行卡信息");
            dr.add("bank", obj("bank", r.p("bank"), "name", r.p("name"), "cardnumber", r.p("cardnumber")));
        }
        w.addProperty("amount", money(d(w, "amount") + m));
        withdrawals.add(obj("id", next("tx"), "userid", id(dr), "money", money(m), "txtype", r.p("txtype"), "time", now(), "paid", ""));
        return done("提现申请已提交，等待审核");
    }

    /** The invite commission account pays into the wallet. */
    private JsonObject commissionWithdrawal(Req r) {
        if (!self(r, "userid")) return fail(400, "只能提取本人的佣金");
        double m = d(r.p("amount"));
        if (m <= 0 || m > d(r.driver, "commission") + 1e-9) return fail(400, "可提余额不足");
        r.driver.addProperty("commission", money(d(r.driver, "commission") - m));
        book(walletOf(id(r.driver)), "H", m, "佣金提现", next("YJ"));
        return done("提现成功，已转入钱包");
    }

    /** getPrePayIdReq: a WeChat pre-pay order for a top-up (flat reply); completeTopUp credits it. */
    private JsonObject prePay(Req r) throws Exception {
        String user = r.p("userid").isEmpty() ? id(r.driver) : r.p("userid");
        if (d(r.p("amount")) <= 0 || driver(user) == null) return fail(400, "充值金额不正确");
        String prepayId = "wx" + fmt(System.currentTimeMillis(), "yyyyMMddHHmmss") + (++seq);
        topups.add(obj("prepayId", prepayId, "userid", user, "amount", money(d(r.p("amount"))), "time", now(), "paid", ""));
        String nonce = UUID.randomUUID().toString().replace("-", "");
        return obj("prepayId", prepayId, "sign", Outside.hex(prepayId + nonce), "appId", s(tenant, "wxAppId"),
                "timeStamp", System.currentTimeMillis() / 1000, "nonceStr", nonce, "signType", "SHA1", "mchid", s(tenant, "mchid"));
    }

    // ---- invites and customer managers -----------------------------------------------------

    private JsonObject invites(Req r) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject i : where(invites, "recomid", r.p("recomid").isEmpty() ? id(r.driver) : r.p("recomid"))) {
            if (r.p("retype").isEmpty() || s(i, "retype").equals(r.p("retype"))) mine.add(i);
        }
        List<JsonObject> paidOut = new ArrayList<>();
        for (JsonObject i : mine) if (d(i, "commission") > 0) paidOut.add(i);
        switch (r.path) {
            case "/relationship/recomid":
                return ok(obj("ommissiaccount", obj("balance", s(r.driver, "commission")), "successnum", paidOut.size(),
                        "peoplenum", mine.size(), "moneys", money(sum(mine, "commission"))));
            case "/relationship/selcetByRecomidInfo1":
                List<JsonObject> cust = new ArrayList<>();
                for (JsonObject i : mine) {
                    cust.add(obj("createTime", s(i, "createTime"), "commission", s(i, "commission"), "id", id(i),
                            "custurl", s(i, "custurl"), "custName", s(i, "custName"), "custNickname", s(i, "custNickname")));
                }
                return ok(obj("cust", arr(cust)));
            default:
                List<JsonObject> flow = new ArrayList<>();
                for (JsonObject i : paidOut) flow.add(obj("tDjRecommendation", obj("commission", s(i, "commission"), "creationtime", s(i, "creationtime"))));
                return ok(arr(flow));
        }
    }

    /** Paid orders that came through a customer manager, with the salesman's share of each. */
    private List<JsonObject> managerOrders(JsonObject m, String prefix) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : where(orders, "_manager", s(m, "custMid"))) {
            if (s(o, "orderStatus").equals("D") && s(o, "travelendtime").startsWith(prefix)) out.add(o);
        }
        return out;
    }

    private double share(JsonObject m, List<JsonObject> list) { return sum(list, "actualAmount") * d(m, "rate"); }

    private JsonObject salesman(Req r) {
        String did = r.p("driverid").isEmpty() ? id(r.driver) : r.p("driverid");
        List<JsonObject> mine = where(managers, "driverid", did);
        switch (r.path) {
            case "/salesmanrelati/select": {
                double total = 0;
                for (JsonObject m : mine) total += share(m, managerOrders(m, ""));
                return ok(obj("amount", money(total), "peopleNum", mine.size()));
            }
            case "/salesmanrelati/select1": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject m : mine) {
                    list.add(obj("amount", money(share(m, managerOrders(m, ""))), "name", s(m, "name"),
                            "address", s(m, "address"), "custMid", s(m, "custMid")));
                }
                return ok(obj("num", list.size(), "listi", arr(list)));
            }
            case "/salesmanrelati/select2": {
                JsonObject m = find(mine, "custMid", r.p("custMid"));
                if (m == null) return fail(400, "客户经理不存在");
                List<JsonObject> month = managerOrders(m, today().substring(0, 7));
                return ok(obj("monthAmount", money(sum(month, "actualAmount")), "monthComm", money(share(m, month)),
                        "name", s(m, "name"), "tel", s(m, "tel"), "workplase", s(m, "workplase"), "time", s(m, "time")));
            }
            default: {
                JsonObject m = find(managers, "custMid", r.p("customerManagerid"));
                if (m == null || !s(m, "driverid").equals(id(r.driver))) return fail(400, "客户经理不存在");
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject o : managerOrders(m, "")) {
                    list.add(obj("orderCode", s(o, "orderCode"), "finshTime", s(o, "travelendtime"), "mcost", s(o, "actualAmount"),
                            "driverCost", money(d(o, "actualAmount") * d(m, "rate"))));
                }
                return ok(obj("num", list.size(), "listi", arr(list)));
            }
        }
    }
}
