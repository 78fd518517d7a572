/*
 * Drives the fare screen (QueDingMoneyActivity) and the mileage editor under Robolectric to check
 * how a finished order's fare is built and collected: mileage and hourly rules, waiting fees,
 * coupons and extra costs, scan and cash payment, and corrected mileage. Each test first writes
 * tenant parameters or an order into the test server through SettlingJobsTest's helpers, then
 * opens the fare screen for that order and reads the shown amounts. The server state is seeded
 * again before every test, so parameters set by one test do not carry into the next. Submitted
 * totals and status changes are read back from the server with stored(id).
 */
package com.elvevik;

import static com.elvevik.Screens.texts;
import static com.elvevik.SettlingJobsTest.confirm;
import static com.elvevik.SettlingJobsTest.dialog;
import static com.elvevik.SettlingJobsTest.dialogShowing;
import static com.elvevik.SettlingJobsTest.fare;
import static com.elvevik.SettlingJobsTest.laidOut;
import static com.elvevik.SettlingJobsTest.nextForResult;
import static com.elvevik.SettlingJobsTest.order;
import static com.elvevik.SettlingJobsTest.params;
import static com.elvevik.SettlingJobsTest.row;
import static com.elvevik.SettlingJobsTest.stored;
import static com.elvevik.SettlingJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;
import com.elvevik.activity.BaodanActivity;
import com.elvevik.activity.ChongzhiActivity;
import com.elvevik.activity.QueDingMoneyActivity;
import com.elvevik.activity.YudaoWentiActivity;
import com.elvevik.im.MyWebSocketClientService;
import com.elvevik.util.AppPrefs2;
import com.huayanglaobindriver.R;
import java.io.IOException;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SettlingRulesTest {
    /**
     * Reused only for its seeding; the screen helpers are taken from the same class through the
     * static imports.
     */
    private final SettlingJobsTest jobs = new SettlingJobsTest();

    @Before
    public void seed() throws IOException {
        jobs.seed();
    }

    /** No waits: the driver set off at once and never stopped. */
    private static String at(String time, String fields) {
        // All three times are the same instant, so the waiting fees are zero and only the time of
        // day picks the day or night rule.
        String t = "2026-03-02 " + time;
        return "\"servicestarttime\":\"" + t + "\",\"startappointment\":\"" + t + "\",\"endappointment\":\"" + t + "\"," + fields;
    }

    /** The mileage editor started from the fare screen returns a typed mileage. */
    private static void correctMileage(QueDingMoneyActivity a, String km) {
        // The right title-bar button must already have been clicked, because this takes the
        // activity the fare screen started for a result.
        ShadowActivity.IntentForResult sent = nextForResult(a);
        // Robolectric only records the started intent, so the editor is built by hand from that
        // same intent, which carries the order to it.
        YudaoWentiActivity fix = Robolectric.buildActivity(YudaoWentiActivity.class, sent.intent).setup().get();
        fix.findViewById(R.id.bt_my).performClick();
        Dialog input = dialog();
        ((EditText) input.findViewById(R.id.et_zonglicheng)).setText(km);
        input.findViewById(R.id.bt_queding).performClick();
        // Typing the number is not enough: the edit only goes through once this second
        // confirmation is accepted.
        confirm("确认修改总行驶里程为");
        // The editor's result has to be handed back by hand, so that the fare screen runs its
        // result handling and recomputes the fee.
        shadowOf(a).receiveResult(sent.intent, shadowOf(fix).getResultCode(), shadowOf(fix).getResultIntent());
    }

    @Test
    public void mileageFareFollowsRuleWindowSourceAndWeatherMultiplierAndACorrectionDownDropsTheRangeFee() throws IOException {
        // paraname31 sets the bad-weather multiplier used below; the other keys get values that
        // select no special behaviour in these checks.
        params("{\"paraname10\":\"A\",\"paraname51\":\"B\",\"paraname31\":\"1.5\",\"couponflag\":\"C\"}");
        // source H at night: listb 55 for 10 km, 18 per started 5 km; both doubled by 1.5
        QueDingMoneyActivity a = fare(order(at("23:00:00", "\"orderSource\":\"H\",\"actualMileage\":\"17.3\""), false));
        // Worked numbers: 55 × 1.5 = 82.5 for the first 10 km; the 7.3 km beyond start two 5 km
        // blocks, so 2 × 18 × 1.5 = 54.0; the total is 82.5 + 54.0 = 136.5.
        List<String> t = texts(a);
        assertTrue(t.toString(), t.contains("恶劣天气加倍（1.5倍）") && t.contains("82.5元") && t.contains("54.0 元"));
        assertEquals("136.5", text(a, R.id.tv_daizhifu_monry));
        // Opens the mileage editor for a result, which correctMileage then fills in.
        a.currentTitleBar().getbt_right().performClick();
        correctMileage(a, "8");
        assertEquals("里程费(共8.0公里)", text(a, R.id.tv_all_licheng));
        // At 8 km the trip no longer leaves the 10 km base, so the chargeable distance and its fee
        // fall to zero and the total becomes the base fee alone.
        assertEquals("收费里程(共0.0 公里)", text(a, R.id.tv_shoufeilicheng));
        assertEquals("0.0 元", text(a, R.id.tv_shoufeilicheng_money));
        assertEquals("82.5元", text(a, R.id.tv_all_lichengmoney));
        assertEquals("82.5", text(a, R.id.tv_daizhifu_monry));
    }

    @Test
    public void hourlyFareChargesStartedHoursAfterTheFirstAndKilometresOutsideTheFence() throws IOException {
        // time rule: 99 for the first hour, 60 an hour after, 3 per started km outside the fence
        QueDingMoneyActivity none = fare(order(at("12:00:00", "\"typedriving\":\"B\",\"actualMileage\":\"12\",\"drivingtimeinfence\":\"\""), false));
        // An empty time in the fence is read as zero hours, so nothing beyond the first hour is
        // billed.
        assertEquals("收费小时(共0.0 小时)", text(none, R.id.tv_shoufeilicheng));
        // With no mileage inside the fence given, all 12 km count as outside: 12 × 3 = 36, and the
        // total is 99 + 36 = 135.
        assertEquals("36.0 元", text(none, R.id.tv_weilanlicheng_money));
        assertEquals("135.0", text(none, R.id.tv_daizhifu_monry));
        QueDingMoneyActivity hours = fare(order(at("12:00:00", "\"typedriving\":\"B\",\"actualMileage\":\"12\","
                + "\"mileagewithinfence\":\"11.5\",\"drivingtimeinfence\":\"2.5\""), false));
        // Worked numbers: 2.5 hours leave 1.5 after the first hour, which starts two hours, so 99
        // + 2 × 60 = 219; 12 − 11.5 = 0.5 km outside the fence starts one km, giving 3, and the
        // total is 222.
        List<String> t = texts(hours);
        assertTrue(t.toString(), t.contains("计时费(共2.5小时)") && t.contains("起步价(1小时内)") && t.contains("219.0元"));
        assertEquals("3.0 元", text(hours, R.id.tv_weilanlicheng_money));
        assertEquals("222.0", text(hours, R.id.tv_daizhifu_monry));
    }

    @Test
    public void waitingInsideTheFreeMinutesCostsNothingAndHalfwaySegmentsAddUpBeforeRounding() throws IOException {
        // The wait before service is 9.5 minutes, and the shown zero fee shows that this falls
        // inside the free minutes.
        QueDingMoneyActivity a = fare(order("\"servicestarttime\":\"2026-03-02 12:00:00\",\"startappointment\":\"2026-03-02 11:50:30\","
                + "\"endappointment\":\"2026-03-02 12:00:00\",\"actualMileage\":\"5\",\"tDjHalfways\":[{\"begintime\":\"2026-03-02 12:10:00\","
                + "\"endtime\":\"2026-03-02 12:11:00\"},{\"begintime\":\"2026-03-02 12:20:00\",\"endtime\":\"2026-03-02 12:20:59\"}]", false));
        assertEquals("0.0元", text(a, R.id.tv_beginWaitMoney));
        // The two stops last 60 s and 59 s and are summed to 119 s before being turned into billed
        // minutes.
        assertEquals("中途等候(119秒)", text(a, R.id.tv_ZhongtuWait_time));
        assertEquals("2.0元", text(a, R.id.tv_ZhongtuWait_money));
        // The 5 km trip costs 38 in the day, as the scan test shows, so 38 + 2 for the stops gives
        // 40.
        assertEquals("40.0", text(a, R.id.tv_daizhifu_monry));
    }

    @Test
    public void couponsFollowTheFlagAndMinimumAndTheSubmittedTotalsKeepTheExtraCost() throws IOException {
        // Under flag A the coupon button is hidden; under flag B, set below, it is shown.
        params("{\"couponflag\":\"A\"}");
        QueDingMoneyActivity other = fare(order(at("12:00:00", "\"actualMileage\":\"5\""), false));
        assertEquals(View.GONE, other.findViewById(R.id.bt_chose_yhq).getVisibility());
        params("{\"couponflag\":\"B\"}");
        // The last argument to order seems to create the order server-side so that coupons can be
        // fetched and totals stored; remotefeeFence adds 6 to the 38 base, giving 44.
        String id = order(at("12:00:00", "\"actualMileage\":\"5\",\"remotefeeFence\":\"6\""), true);
        QueDingMoneyActivity a = fare(id);
        assertEquals("44.0", text(a, R.id.tv_daizhifu_monry));
        View choose = a.findViewById(R.id.bt_chose_yhq);
        // The button only appears after the coupon data arrives, so the test waits for it.
        SettlingJobsTest.waitVisible(choose);
        choose.performClick();
        RecyclerView list = dialog().findViewById(R.id.recycler_dialog_yhq);
        // A single row is listed, so only one coupon is offered for this fare.
        assertEquals(1, laidOut(list).getAdapter().getItemCount()); // the 90% coupon needs 50
        row(list, 0).findViewById(R.id.ck_yhq).performClick();
        assertEquals("抵扣优惠券:抵扣金额5.0元", text(a, R.id.bt_chose_yhq));
        // The coupon takes 5.0 off the 44, leaving 39.
        assertEquals("39.0", text(a, R.id.tv_daizhifu_monry));
        ((EditText) a.findViewById(R.id.et_other_money)).setText("6");
        // The extra cost is added after the discount: 39 + 6 = 45.
        assertEquals("45.0", text(a, R.id.tv_daizhifu_monry));
        row(list, 0).findViewById(R.id.ck_yhq).performClick();
        // Clicking the same row again removes the coupon, giving 44 + 6 = 50, and the button text
        // goes back to its prompt.
        assertEquals("50.0", text(a, R.id.tv_daizhifu_monry));
        assertEquals("选择优惠券", text(a, R.id.bt_chose_yhq));
        // A third click selects the coupon again, so the payment is for 45.
        row(list, 0).findViewById(R.id.ck_yhq).performClick();
        a.findViewById(R.id.bt_queding).performClick();
        dialogShowing("确认收款45.0 元");
        // The stored total is the amount before the coupon (50), while the actual amount is what
        // is collected (45), and the extra cost is stored as typed.
        assertEquals("50.0", stored(id).get("totalAmount").getAsString());
        assertEquals("45.0", stored(id).get("actualAmount").getAsString());
        assertEquals("6", stored(id).get("otherCost").getAsString());
    }

    @Test
    public void scanPaymentShowsThePayQrAndTheScanPaidPushOpensTheReport() throws IOException {
        String id = order(at("12:00:00", "\"actualMileage\":\"5\""), true);
        QueDingMoneyActivity a = fare(id);
        a.findViewById(R.id.bt_queding).performClick();
        Dialog pay = dialogShowing("确认收款38.0 元");
        // For this order the payment dialog hides the online and cash options and shows only the
        // scan option.
        assertEquals(View.GONE, pay.findViewById(R.id.rl_xszf).getVisibility());
        assertEquals(View.GONE, pay.findViewById(R.id.rl_xjzf).getVisibility());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.rl_wxsaoma).getVisibility());
        pay.findViewById(R.id.rl_sqbsaoma).performClick();
        Dialog qr = dialogShowing("关闭");
        assertNotNull(((ImageView) qr.findViewById(R.id.iv_Qrcode)).getDrawable());
        // The payment link is built from the fare with two decimals and kept in AppPrefs2, where
        // the test reads it.
        assertTrue(AppPrefs2.instance.getShouqianbaUrl(), AppPrefs2.instance.getShouqianbaUrl().contains("amount=38.00&payway=A"));
        qr.findViewById(R.id.bt_close).performClick();
        pay.findViewById(R.id.bt_dialog_ok).performClick();
        SettlingJobsTest.alertOk("请确认乘客是否已扫码支付");
        // Confirming before the passenger has paid only shows a toast; the order keeps status C
        // and the fare screen stays open.
        Screens.waitFor(() -> "乘客尚未扫码支付，请等待乘客完成支付".equals(Screens.lastToast())); // not paid yet
        assertEquals("C", stored(id).get("orderStatus").getAsString());
        assertTrue(!a.isFinishing());
        // Starting the socket service lets the server push the scan-paid event to the connected
        // driver.
        ServiceController<MyWebSocketClientService> socket = Robolectric.buildService(MyWebSocketClientService.class).create();
        try {
            Screens.waitFor(() -> Screens.server().isConnected("d1"));
            assertTrue(Screens.server().markScanPaid(id));
            // The push alone moves the app to the report screen with the order attached, and the
            // server now holds status D.
            BaodanActivity report = Screens.next(a, BaodanActivity.class);
            assertTrue(report.getIntent().getStringExtra("order").contains(id));
            assertEquals("D", stored(id).get("orderStatus").getAsString());
        } finally {
            // Destroyed in finally so the service stops even when an assertion above fails.
            socket.destroy();
        }
    }

    @Test
    public void cashWithTooSmallAWalletAsksForATopUp() throws IOException {
        // Presumably enables the cash-collection rule that checks the driver's wallet before cash
        // is accepted.
        AppPrefs2.instance.setIsShouxian("A");
        QueDingMoneyActivity a = fare(order(at("12:00:00", "\"actualMileage\":\"4010\""), true));
        assertEquals("16038.0", text(a, R.id.tv_daizhifu_monry));
        a.findViewById(R.id.bt_queding).performClick();
        Dialog pay = dialogShowing("确认收款16038.0 元");
        pay.findViewById(R.id.rl_xjzf).performClick();
        pay.findViewById(R.id.bt_dialog_ok).performClick();
        SettlingJobsTest.alertOk("请确认乘客是否已支付现金");
        // 20% of 16038 is 3207.60, the wallet has 320 free
        confirm("您的钱包余额不足，无法收现，请前往充值或选择其他收款方式(还需充值2887.60元)");
        // The top-up screen is opened while the fare screen stays open, so the driver can come
        // back to it.
        Screens.next(a, ChongzhiActivity.class);
        assertTrue(!a.isFinishing());
    }

    @Test
    public void mileageEditorRefusesZeroAndOffersTheDrivingDistance() throws IOException {
        // The editor only needs the order's start and end names and coordinates to offer a driving
        // distance.
        String json = "{\"id\":\"o1\",\"appointmentPlace\":\"五一广场\",\"apX\":\"28.1960\",\"apY\":\"112.9770\",\"destination\":\"长沙南站\","
                + "\"destinationX\":\"28.1470\",\"destinationY\":\"113.0650\"}";
        YudaoWentiActivity fix = Robolectric.buildActivity(YudaoWentiActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), YudaoWentiActivity.class)
                        .putExtra("order", json)).setup().get();
        fix.findViewById(R.id.bt_my).performClick();
        Dialog input = dialog();
        ((EditText) input.findViewById(R.id.et_zonglicheng)).setText("0");
        input.findViewById(R.id.bt_queding).performClick();
        // A zero mileage is refused with a toast and the editor stays open without returning a
        // result.
        assertEquals("里程数不能为0", Screens.lastToast());
        assertTrue(!fix.isFinishing());
        // The input dialog is closed by hand so that the next dialog lookup finds the route
        // prompt.
        input.dismiss();
        fix.findViewById(R.id.bt_app).performClick();
        Dialog prompt = dialogShowing("起点(五一广场)-终点(长沙南站)根据驾驶路线计算行程为");
        String shown = text(prompt, R.id.tv_dialog_title);
        prompt.findViewById(R.id.tv_dialog_ok).performClick();
        // Accepting the offered distance returns result code 100 with the mileage in
        // ChangeActualMileage, the same path correctMileage uses.
        assertEquals(100, shadowOf(fix).getResultCode());
        double km = shadowOf(fix).getResultIntent().getDoubleExtra("ChangeActualMileage", 0);
        // The returned figure must match the one in the prompt text exactly, and be more than 5 km
        // for this pair of points.
        assertTrue(shown, km > 5 && shown.contains("为" + km + " 公里"));
    }
}
