/*
 * Robolectric tests that walk the driver's settling screens against the StubServer: fare
 * confirmation, zero-mileage correction, coupons, cash collection, the driver report, order list
 * and detail, reviews, top-up and reimbursement. Before each test the server is reset, a driver is
 * signed in, rules and costs are refreshed and awaited, and admin parameters are stored. Tests
 * then create orders on the server, open screens with Robolectric, and check shown texts, toasts
 * and dialogs as well as the server's stored order. Small helpers wrap the waits, dialog lookups
 * and RecyclerView layout these checks need.
 */
package com.elvevik;

import static com.elvevik.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import com.amap.api.maps.AMap;
import com.amap.api.track.AMapTrackClient;
import com.amap.api.track.OnTrackLifecycleListener;
import com.amap.api.track.TrackParam;
import com.amap.api.track.query.model.AddTerminalRequest;
import com.amap.api.track.query.model.AddTerminalResponse;
import com.amap.api.track.query.model.QueryTerminalRequest;
import com.amap.api.track.query.model.QueryTerminalResponse;
import com.elvevik.net.TrackEventAdapter;
import java.time.Duration;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.amap.api.maps.TextureMapView;
import com.elvevik.activity.BaoXiaoActivity;
import com.elvevik.activity.BaodanActivity;
import com.elvevik.activity.ChongzhiActivity;
import com.elvevik.activity.OrderAdminActivity;
import com.elvevik.activity.OrderXqActivity;
import com.elvevik.activity.PingJiaActivity;
import com.elvevik.activity.QueDingMoneyActivity;
import com.elvevik.activity.YudaoWentiActivity;
import com.elvevik.data.procotol.AdminParamsResp;
import com.elvevik.util.AppPrefs2;
import com.elvevik.util.GuizeRepository;
import com.elvevik.wxapi.WXPayEntryActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.huayanglaobindriver.R;
import com.tencent.mm.opensdk.modelpay.PayResp;
import java.io.IOException;
import java.util.List;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettlingJobsTest {
    /** Admin parameters as the trip screen stores them (no weather surcharge, coupons for every source). */
    static final String PARAMS = "{\"paraname10\":\"B\",\"paraname51\":\"A\",\"paraname31\":\"5\",\"paraname49\":\"B\",\"paraname50\":\"m1\",\"couponflag\":\"C\"}";
    /** A day trip of 17.3 km: waited 750 s before departure and 150 s halfway. */
    static final String TRIP = "\"servicestarttime\":\"2026-03-02 12:00:00\",\"startappointment\":\"2026-03-02 11:47:30\","
            + "\"endappointment\":\"2026-03-02 12:00:00\",\"actualMileage\":\"17.3\",\"tDjHalfways\":[{\"begintime\":"
            + "\"2026-03-02 12:10:00\",\"endtime\":\"2026-03-02 12:12:30\"}]";

    @Before
    public void seed() throws IOException {
        // Resetting first clears orders left by earlier tests; the driver is then signed in so
        // every later request carries a token.
        Screens.server().reset();
        Screens.signIn("13800000001");
        AppPrefs2.instance.setTypeList("A,B");
        // collectingCashSettlesTheOrderAndOpensTheDriverReport switches this flag to "A", under
        // which the payment dialog hides its rl_xszf row.
        AppPrefs2.instance.setIsShouxian("B");
        GuizeRepository.INSTANCE.refreshAll();
        // refreshAll loads in the background, so setup blocks until both the billing rule and the
        // cost list are stored, and every fare below is computed from loaded rules.
        Screens.waitFor(() -> AppPrefs2.instance.getAllJifeiRule() != null && !AppPrefs2.instance.getCost().isEmpty());
        // Stored last, so these are the parameters in place when each test starts; a test that
        // needs others calls params again.
        params(PARAMS);
    }

    static void params(String json) {
        // The JSON goes through Gson into AdminParamsResp, so an unknown key is dropped and a
        // missing one keeps its default.
        AppPrefs2.instance.setElieTianqiData(new Gson().fromJson(json, AdminParamsResp.class));
    }

    /** POSTs JSON to the stand-in with the stored token, as ApiClient does. */
    static JsonObject post(String path, String json) throws IOException {
        // Sends the token stored by signIn, so this is only meaningful after seed has run.
        Request request = new Request.Builder().url(StubServer.BASE + path).header("Authorization", AppPrefs2.instance.getToken())
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // Every reply must be a JSON object; anything else makes getAsJsonObject throw.
            return new JsonParser().parse(response.body().string()).getAsJsonObject();
        }
    }

    /** A customer order (source A, customer c1) with the given fields; when ended, d1 took it and ended the trip. */
    static String order(String fields, boolean ended) throws IOException {
        // fields is spliced in after a comma inside the object, so it must be one or more complete
        // JSON members, such as TRIP, and never empty.
        String id = Screens.server().addOrder("{\"orderSource\":\"A\",\"custId\":\"c1\",\"customerName\":\"陈先生\","
                + "\"customerTel\":\"13900000001\",\"typedriving\":\"A\",\"appointmentPlace\":\"五一广场\",\"apX\":\"28.1960\","
                + "\"apY\":\"112.9770\",\"destination\":\"长沙南站\",\"destinationX\":\"28.1470\",\"destinationY\":\"113.0650\","
                + "\"cooperationpoint\":\"A\",\"electronicFence\":\"B\"," + fields + "}");
        if (ended) {
            // The steps C, G and K go to /order/receiving in this order as driver d1. Each reply
            // must carry code 200, and a failure prints the whole reply.
            for (String step : new String[]{"C", "G", "K"}) {
                JsonObject r = post("/order/receiving", "{\"id\":\"" + id + "\",\"orderCc\":\"" + step + "\",\"serviceId\":\"d1\"}");
                assertEquals(r.toString(), 200, r.get("code").getAsInt());
            }
        }
        return id;
    }

    /** Opens the fare confirmation for an order and waits for its fare. */
    static QueDingMoneyActivity fare(String orderId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QueDingMoneyActivity.class).putExtra("orderid", orderId);
        QueDingMoneyActivity a = Robolectric.buildActivity(QueDingMoneyActivity.class, intent).setup().get();
        // The total is filled in only after the fare is computed from the server's order, so an
        // empty field means it is still loading.
        Screens.waitFor(() -> text(a, R.id.tv_daizhifu_monry).length() > 0);
        return a;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(Dialog d, int id) {
        // Looks the view up in the dialog's own window, because its views are not part of the
        // activity.
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    static Dialog dialog() {
        // The most recent dialog any screen showed, or null before the first one; it may already
        // have been dismissed.
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for the latest dialog to show the given text, and returns it. */
    static Dialog dialogShowing(String text) {
        // The text is searched in the printed list, so part of one shown text is enough to match.
        Screens.waitFor(() -> dialog() != null && dialog().isShowing()
                && Screens.texts(dialog().getWindow().getDecorView()).toString().contains(text));
        return dialog();
    }

    static void confirm(String text) {
        // Waits first, so the click lands on the dialog that carries the text and not on an older
        // one.
        dialogShowing(text).findViewById(R.id.tv_dialog_ok).performClick();
    }

    static AlertDialog alertShown(String message) {
        Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // The message must match exactly, unlike the partial match in dialogShowing.
        assertEquals(message, shadowOf(alert).getMessage().toString());
        return alert;
    }

    static void alertOk(String message) {
        alertShown(message).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    static void waitVisible(View view) {
        Screens.waitFor(() -> view.getVisibility() == View.VISIBLE);
    }

    static RecyclerView laidOut(RecyclerView list) {
        // Items arrive asynchronously, so this waits for a non-empty adapter. RecyclerView creates
        // row views only during layout, hence the explicit measure and layout at 720 by 2400
        // pixels.
        Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        // Rows that fall below 2400 pixels get no view holder, so row would fail for such
        // positions in a longer list.
        list.layout(0, 0, 720, 2400);
        return list;
    }

    static View row(RecyclerView list, int position) {
        // Lays the list out again on every call, which also binds rows added since the previous
        // call.
        return laidOut(list).findViewHolderForAdapterPosition(position).itemView;
    }

    static ShadowActivity.IntentForResult nextForResult(Activity from) {
        final ShadowActivity.IntentForResult[] sent = new ShadowActivity.IntentForResult[1];
        // Like Screens.started but for startActivityForResult, and without a class check; the
        // caller checks the component itself.
        Screens.waitFor(() -> (sent[0] = shadowOf(from).getNextStartedActivityForResult()) != null);
        return sent[0];
    }

    static JsonObject stored(String orderId) {
        // The server's current copy of the order, used to check what the screens sent.
        return new JsonParser().parse(Screens.server().order(orderId)).getAsJsonObject();
    }

    @Test
    public void fareConfirmationShowsEveryFeeRowAndTheTotal() throws IOException {
        // With paraname10 set to "A" the weather surcharge row appears; PARAMS keeps it at "B", so
        // the other tests price without it.
        params(PARAMS.replace("\"paraname10\":\"B\"", "\"paraname10\":\"A\""));
        QueDingMoneyActivity a = fare(order(TRIP, true));
        List<String> t = texts(a);
        // day rule: 38 for 10 km, +20 per started 5 km; weather +5; 13 - 10 free minutes and 3 halfway minutes at 1
        for (String s : new String[]{"确认费用明细", "乘客：陈先生", "恶劣天气加价（5元）", "起步价(10公里内)", "43.0元", "收费里程(共7.3 公里)",
                "40.0 元", "里程费(共17.3公里)", "83.0元", "开车前等候(750秒)", "中途等候(150秒)", "6.0元"}) {
            assertTrue(s + " in " + t, t.contains(s));
        }
        // The total is 83 + 6 = 89: the mileage fee including the surcharge, plus both waiting
        // fees.
        assertEquals("89.0", text(a, R.id.tv_daizhifu_monry));
        assertEquals("3.0元", text(a, R.id.tv_beginWaitMoney));
        assertEquals("3.0元", text(a, R.id.tv_ZhongtuWait_money));
    }

    @Test
    public void zeroMileageAsksForTheMileageAndATypedOneRecomputesTheFare() throws IOException {
        // At 0 km only the starting price and waiting apply, with no surcharge under PARAMS: 38 +
        // 3 + 3 = 44.
        QueDingMoneyActivity a = fare(order(TRIP.replace("17.3", "0"), true));
        assertEquals("44.0", text(a, R.id.tv_daizhifu_monry));
        // Confirming the zero-mileage prompt starts the correction screen for a result.
        confirm("您的行驶里程为0公里");
        ShadowActivity.IntentForResult sent = nextForResult(a);
        assertEquals(YudaoWentiActivity.class.getName(), sent.intent.getComponent().getClassName());
        YudaoWentiActivity fix = Robolectric.buildActivity(YudaoWentiActivity.class, sent.intent).setup().get();
        fix.findViewById(R.id.bt_my).performClick();
        Dialog input = dialog();
        ((EditText) input.findViewById(R.id.et_zonglicheng)).setText("12");
        input.findViewById(R.id.bt_queding).performClick();
        confirm("确认修改总行驶里程为12.0 公里?");
        assertTrue(fix.isFinishing());
        // Result code 100 and the result intent carry the typed mileage back.
        assertEquals(100, shadowOf(fix).getResultCode());
        // Robolectric does not route a result between two activities built separately, so it is
        // delivered by hand together with the original request intent.
        shadowOf(a).receiveResult(sent.intent, 100, shadowOf(fix).getResultIntent());
        assertEquals("里程费(共12.0公里)", text(a, R.id.tv_all_licheng));
        // 12 km is 2 km past the first 10, which is one started 5 km block: 38 + 20 + 6 of waiting
        // = 64.
        assertEquals("64.0", text(a, R.id.tv_daizhifu_monry));
    }

    @Test
    public void couponsMatchingTheTotalDiscountItAndTheExtraCostIsAddedAfter() throws IOException {
        // The remote fee of 6 is added on top: 38 + 40 + 3 + 3 + 6 = 90.
        QueDingMoneyActivity a = fare(order(TRIP + ",\"remotefeeFence\":\"6\"", true));
        assertEquals("90.0", text(a, R.id.tv_daizhifu_monry));
        View choose = a.findViewById(R.id.bt_chose_yhq);
        waitVisible(choose);
        choose.performClick();
        RecyclerView list = dialog().findViewById(R.id.recycler_dialog_yhq);
        // Two coupons are offered, and the one at position 1 is the discount coupon.
        assertEquals(2, laidOut(list).getAdapter().getItemCount());
        assertEquals("折扣优惠券:9.0折", ((TextView) row(list, 1).findViewById(R.id.tv_yhq_name)).getText().toString());
        row(list, 1).findViewById(R.id.ck_yhq).performClick();
        // The discount 9.0 is 90 percent: 90 × 0.9 = 81.
        assertEquals("81.0", text(a, R.id.tv_daizhifu_monry));
        assertEquals("折扣优惠券:9.0折", text(a, R.id.bt_chose_yhq));
        ((EditText) a.findViewById(R.id.et_other_money)).setText("10");
        // The other cost is added after the discount, 81 + 10 = 91, not (90 + 10) × 0.9 = 90.
        assertEquals("91.0", text(a, R.id.tv_daizhifu_monry));
    }

    @Test
    public void collectingCashSettlesTheOrderAndOpensTheDriverReport() throws IOException {
        AppPrefs2.instance.setIsShouxian("A");
        String id = order(TRIP, true);
        QueDingMoneyActivity a = fare(id);
        a.findViewById(R.id.bt_queding).performClick();
        // 84.0 is the TRIP fare under PARAMS: 38 + 40 + 3 + 3.
        Dialog pay = dialogShowing("确认收款84.0 元");
        assertEquals(View.GONE, pay.findViewById(R.id.rl_xszf).getVisibility());
        // Opening the dialog does not settle the order; the server still holds status C.
        assertEquals("C", stored(id).get("orderStatus").getAsString());
        pay.findViewById(R.id.bt_dialog_ok).performClick();
        // Confirming with no payment method chosen only shows a toast and keeps the dialog open.
        assertEquals("请选择收款方式", Screens.lastToast());
        pay.findViewById(R.id.rl_xjzf).performClick();
        assertTrue(((RadioButton) pay.findViewById(R.id.ck_xianjin)).isChecked());
        pay.findViewById(R.id.bt_dialog_ok).performClick();
        // The report screen starts only after the alert is confirmed; its order extra is JSON
        // carrying the same id.
        alertOk("请确认乘客是否已支付现金");
        BaodanActivity report = Screens.next(a, BaodanActivity.class);
        assertEquals(id, new Gson().fromJson(report.getIntent().getStringExtra("order"), JsonObject.class).get("id").getAsString());
        assertTrue(a.isFinishing());
        JsonObject o = stored(id);
        assertEquals("D", o.get("orderStatus").getAsString());
        assertEquals("C", o.get("payment").getAsString());
        // The server stores the amount with two decimals, 84.00, while the screens show 84.0.
        assertEquals("84.00", o.get("actualAmount").getAsString());
    }

    @Test
    public void driverReportIsPrefilledNeedsTheBrandAndCanBeSkipped() throws IOException {
        String order = "{\"id\":\"o901\",\"custId\":\"c1\"}";
        BaodanActivity report = Robolectric.buildActivity(BaodanActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BaodanActivity.class).putExtra("order", order)).setup().get();
        EditText brand = report.findViewById(R.id.et_baodan_clpp);
        // The brand is filled in from the server after the screen opens, so the test waits for it;
        // the plate and the automatic option are checked right after.
        Screens.waitFor(() -> brand.getText().toString().equals("大众"));
        assertEquals("浙A12345", text(report, R.id.et_baodan_clh));
        assertTrue(((RadioButton) report.findViewById(R.id.rb_zidong)).isChecked());
        brand.setText("");
        // An empty brand is refused with a toast and the screen stays open.
        report.findViewById(R.id.bt_baodan_commit).performClick();
        assertEquals("请输入车辆品牌", Screens.lastToast());
        brand.setText("丰田");
        report.findViewById(R.id.bt_baodan_commit).performClick();
        Screens.waitFor(report::isFinishing);
        assertEquals("操作成功", Screens.lastToast());
        // A new screen for the same order shows the brand just submitted, which shows it was saved
        // on the server.
        BaodanActivity again = Robolectric.buildActivity(BaodanActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BaodanActivity.class).putExtra("order", order)).setup().get();
        Screens.waitFor(() -> text(again, R.id.et_baodan_clpp).equals("丰田"));
        // Skipping goes through the title bar's right button and then a confirmation.
        again.currentTitleBar().getbt_right().performClick();
        confirm("确定跳过?");
        assertTrue(again.isFinishing());
    }

    @Test
    public void orderListRowsOpenTheScreenTheirStatusNamesAndTheDateIsPicked() throws IOException {
        String id = order(TRIP, true);
        OrderAdminActivity list = Robolectric.buildActivity(OrderAdminActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.recycler_order);
        // Three orders: the one made here plus two that are on the server after reset.
        assertEquals(3, laidOut(rows).getAdapter().getItemCount());
        List<String> t = texts(list);
        assertTrue(t.toString(), t.contains("西溪湿地") && t.contains("订单金额: ￥114.00元") && t.contains("收入金额: ￥91.20元"));
        int mine = -1, paid = -1;
        // Row order is not assumed; each row is found by its destination text.
        for (int i = 0; i < 3; i++) {
            String rowText = Screens.texts(row(rows, i)).toString();
            if (rowText.contains("长沙南站")) mine = i;
            if (rowText.contains("西溪湿地")) paid = i;
        }
        row(rows, mine).performClick();
        // An ended, unpaid order opens fare confirmation with its id; the paid one opens the
        // detail screen.
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(QueDingMoneyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getStringExtra("orderid"));
        row(rows, paid).performClick();
        Screens.next(list, OrderXqActivity.class);
        list.findViewById(R.id.bt_choseDate).performClick();
        Dialog picker = dialog();
        ((NumberPicker) picker.findViewById(R.id.np_year)).setValue(2025);
        ((NumberPicker) picker.findViewById(R.id.np_month)).setValue(3);
        ((NumberPicker) picker.findViewById(R.id.np_day)).setValue(8);
        ((NumberPicker) picker.findViewById(R.id.np_hour)).setValue(10);
        ((NumberPicker) picker.findViewById(R.id.np_minute)).setValue(30);
        picker.findViewById(R.id.tv_date_ok).performClick();
        // The chosen values appear on the button as year-month-day hour:minute.
        assertEquals("2025-03-08 10:30", text(list, R.id.bt_choseDate));
    }

    @Test
    public void orderDetailShowsTheFeesReplaysTheTrackCallsAndCollectsCash() throws IOException {
        // Granting CALL_PHONE lets the call button start an ACTION_CALL intent, which the wait
        // below looks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        gatherTrack(28.1960, 112.9770, 28.1800, 113.0100, 28.1470, 113.0650);
        // The trip end is set one minute ahead, so it falls after the fixes gathered just before.
        String end = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(System.currentTimeMillis() + 60000));
        String id = order(TRIP + ",\"travelendtime\":\"" + end + "\"", true);
        // Costs are written on the server before the detail screen opens, because the screen reads
        // them from the JSON extra.
        post("/order/costs", "{\"id\":\"" + id + "\",\"totalAmount\":\"84.0\",\"actualAmount\":\"84.0\",\"mileageCost\":\"78.0\",\"startingprice\":\"38\"}");
        // Round-trips the stored order through Gson into the string the detail screen takes as its
        // extra.
        String json = new Gson().toJson(new JsonParser().parse(Screens.server().order(id)));
        OrderXqActivity detail = Robolectric.buildActivity(OrderXqActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderXqActivity.class).putExtra("orderResp", json)).setup().get();
        List<String> t = texts(detail);
        for (String s : new String[]{"订单编号:" + stored(id).get("orderCode").getAsString(), "乘客姓名:陈先生", "总金额 84.0元",
                "里程费（共17.3公里）", "78.0元", "起步价（公里内）", "38元"}) {
            assertTrue(s + " in " + t, t.contains(s));
        }
        AMap map = ((TextureMapView) detail.findViewById(R.id.activity_track_search_map)).getMap();
        Screens.waitFor(() -> map.getMapScreenMarkers().size() == 2);
        // The fixes span latitudes 28.147 to 28.196, centred near 28.17, so the camera is expected
        // over the track within 0.03.
        assertEquals(28.17, map.getCameraPosition().target.latitude, 0.03);
        detail.findViewById(R.id.iv_orderxq_call).performClick();
        Intent[] call = new Intent[1];
        // Other started intents are taken off the queue and skipped until the call intent appears.
        Screens.waitFor(() -> (call[0] = shadowOf(detail).getNextStartedActivity()) != null && Intent.ACTION_CALL.equals(call[0].getAction()));
        assertEquals("tel:13900000001", call[0].getDataString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.bt_shoukuan).getVisibility());
        detail.findViewById(R.id.bt_shoukuan).performClick();
        confirm("是否已经现金收款?");
        Screens.waitFor(detail::isFinishing);
        // Collecting cash here sets status D on the server, the same result as the fare screen's
        // cash flow.
        assertEquals("D", stored(id).get("orderStatus").getAsString());
    }

    /** The trip screen's track: a terminal named by the driver id gathers these fixes (lat, lng pairs) now. */
    static void gatherTrack(double... fixes) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        AMapTrackClient track = new AMapTrackClient(app);
        // -1 marks that no answer has arrived yet; the query callback overwrites it with the
        // terminal id, and 0 is taken as no terminal.
        long[] tid = {-1};
        track.queryTerminal(new QueryTerminalRequest(199035L, "d1"), new TrackEventAdapter() {
            @Override
            public void onQueryTerminalCallback(QueryTerminalResponse r) {
                tid[0] = r.getTid();
            }
        });
        Screens.waitFor(() -> tid[0] >= 0);
        if (tid[0] == 0) {
            // A missing terminal is created under the same name, and the wait then needs a
            // positive id.
            track.addTerminal(new AddTerminalRequest("d1", 199035L), new TrackEventAdapter() {
                @Override
                public void onCreateTerminalCallback(AddTerminalResponse r) {
                    tid[0] = r.getTid();
                }
            });
            Screens.waitFor(() -> tid[0] > 0);
        }
        // An empty listener ignores the lifecycle callbacks, so start, gather and stop are not
        // checked.
        OnTrackLifecycleListener none = new OnTrackLifecycleListener() {};
        track.startTrack(new TrackParam(199035L, tid[0]), none);
        track.startGather(none);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Fixes are read two at a time, latitude then longitude; an odd count would read past the
        // end of the array.
        for (int i = 0; i < fixes.length; i += 2) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(fixes[i]);
            fix.setLongitude(fixes[i + 1]);
            fix.setAccuracy(5);
            fix.setTime(System.currentTimeMillis());
            shadowOf(manager).simulateLocation(fix);
            // Six seconds of looper time pass after each fix, so timed work in the track client
            // runs before the next fix.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        }
        track.stopTrack(new TrackParam(199035L, tid[0]), none);
        // Idling after stopTrack runs whatever it posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reviewsListNameStarsDateAndText() {
        PingJiaActivity reviews = Robolectric.buildActivity(PingJiaActivity.class).setup().get();
        RecyclerView rows = reviews.findViewById(R.id.recycler_pingjia);
        // Two reviews come from the server's data; each row shows the reviewer's name and text.
        assertEquals(2, laidOut(rows).getAdapter().getItemCount());
        List<String> first = Screens.texts(row(rows, 0));
        assertTrue(first.toString(), first.contains("刘女士") && first.contains("服务不错。"));
        List<String> second = Screens.texts(row(rows, 1));
        assertTrue(second.toString(), second.contains("陈先生") && second.contains("师傅开车很稳，准时到达。"));
        // The date is checked only by its time part.
        assertTrue(second.toString(), second.stream().anyMatch(s -> s.endsWith("21:50:00")));
    }

    @Test
    public void topUpAsksWeChatToPayAPresetAmount() {
        ChongzhiActivity top = Robolectric.buildActivity(ChongzhiActivity.class).setup().get();
        top.findViewById(R.id.bt_chongzhi).performClick();
        // Pressing pay with no amount only shows a toast.
        assertEquals("请输入充值金额", Screens.lastToast());
        top.findViewById(R.id.bt_two).performClick();
        assertEquals("50", text(top, R.id.et_chongzhi_money));
        assertTrue(top.findViewById(R.id.bt_two).isSelected());
        top.findViewById(R.id.bt_chongzhi).performClick();
        // WeChat is not installed under Robolectric, so the pay request ends in this toast and the
        // answer is then simulated directly.
        Screens.waitFor(() -> "请先安装微信".equals(Screens.lastToast()));
        // WeChat's answer to a payment reaches WXPayEntryActivity, which tells the result and closes
        PayResp paid = new PayResp();
        paid.errCode = 0;
        // create() alone is enough, because the entry screen shows its toast and finishes while it
        // is being created.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, Screens.weChatAnswer(WXPayEntryActivity.class, paid)).create().get();
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast("充值成功!"));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void reimbursementNeedsEveryFieldAndIsSubmitted() {
        BaoXiaoActivity claim = Robolectric.buildActivity(BaoXiaoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BaoXiaoActivity.class).putExtra("orderResp", "{\"id\":\"o901\"}")).setup().get();
        claim.findViewById(R.id.bt_baoxiao).performClick();
        // Fields are checked in order: the amount first, then, once the amount and applicant are
        // given, the remark.
        assertEquals("请输入报销金额", Screens.lastToast());
        ((TextView) claim.findViewById(R.id.tv_baoxiao_jine)).setText("25");
        ((TextView) claim.findViewById(R.id.et_baoxiao_sqr)).setText("张建国");
        claim.findViewById(R.id.bt_baoxiao).performClick();
        assertEquals("请输入备注", Screens.lastToast());
        ((TextView) claim.findViewById(R.id.et_baoxiao_bz)).setText("停车费");
        claim.findViewById(R.id.bt_baoxiao).performClick();
        // Submitting runs in the background, and the screen finishing marks it done.
        Screens.waitFor(claim::isFinishing);
        assertEquals("报销申请已提交", Screens.lastToast());
    }
}
