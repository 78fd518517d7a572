/*
 * Drives the wallet, withdrawal, WeChat binding, report and order-income screens under Robolectric
 * against a test server. Before each test the server is reset and one driver is signed in, so
 * every test starts from the same seeded balance, records and binding state. Small helpers open a
 * screen with string extras, poll until a text shows, find a TextView by its exact text, and
 * confirm or fill the app's dialogs. Tests act on views, then read the next started Intent, the
 * latest toast and the server's stored records, so a check fails if the screen and the backend
 * disagree.
 */
package com.elvevik;

import static com.elvevik.Screens.click;
import static com.elvevik.Screens.texts;
import static com.elvevik.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.elvevik.activity.BindWxInfoActivity;
import com.elvevik.activity.DayMoneyActivity;
import com.elvevik.activity.MoneyMingxiActivity;
import com.elvevik.activity.MoneyMxXqActivity;
import com.elvevik.activity.MouthMoneyActivity;
import com.elvevik.activity.MyMoneyActivity;
import com.elvevik.activity.ShouRuBaobiaoActivity;
import com.elvevik.activity.TingdanReportActivity;
import com.elvevik.activity.TixianActivity;
import com.elvevik.util.AppPrefs2;
import com.elvevik.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Issue 13: wallet, details, withdrawal, WeChat binding, income and listening reports, order income. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class MoneyJobsTest {
    @Before
    public void seed() throws Exception {
        // Reset comes before sign-in, so the session and every later request see seeded data
        // rather than what an earlier test changed.
        Screens.server().reset();
        Screens.signIn("13800000001");
    }

    /**
     * Extras come in key/value pairs: ("walletd", "w-d1") puts one extra, and an odd count reads
     * past the array's end and throws. setup() runs create, start and resume, so the views exist
     * when this returns.
     */
    static <T extends Activity> T open(Class<T> cls, String... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), cls);
        for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    static void waitText(Activity a, String text) {
        // Matching is on whole texts through List.contains, so "320.00" does not match "320.00元".
        Screens.waitFor(() -> texts(a).contains(text));
    }

    static TextView withText(View v, String text) {
        // The search is depth-first and returns the first match in child order.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = withText(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        // A missing text gives null, so callers that chain performClick fail with a
        // NullPointerException.
        return null;
    }

    /** Confirms the latest confirm dialog. */
    static void confirm() {
        // This always acts on the most recent dialog, so it must follow the click that opened the
        // dialog it means to confirm.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
    }

    /** Picks year and month in the date picker dialog that the label opens. */
    static void pickMonth(Activity a, int label, int year, int month) {
        click(a, label);
        Dialog d = ShadowDialog.getLatestDialog();
        // Failing here means the label opened no picker.
        assertTrue(d.isShowing());
        ((NumberPicker) d.findViewById(R.id.np_year)).setValue(year);
        ((NumberPicker) d.findViewById(R.id.np_month)).setValue(month);
        // The month is passed as the picker shows it, so 1 is the first month of the year.
        d.findViewById(R.id.tv_date_ok).performClick();
    }

    static com.google.gson.JsonObject json(String s) {
        // Server records come back as JSON text, so tests read single fields from the parsed
        // object.
        return new com.google.gson.JsonParser().parse(s).getAsJsonObject();
    }

    static int color(int res) {
        // This resolves a colour resource to the same ARGB int that getCurrentTextColor returns,
        // so the two can be compared directly.
        return RuntimeEnvironment.getApplication().getResources().getColor(res);
    }

    static String month() {
        // This uses device time in the same yyyy-MM form the report screens show for their default
        // period.
        return new SimpleDateFormat("yyyy-MM").format(new Date());
    }

    @Test
    public void walletShowsBalanceAndOpensDetailsTopUpAndWithdraw() {
        MyMoneyActivity wallet = open(MyMoneyActivity.class);
        // The balance loads asynchronously, so the test polls the view instead of reading it once.
        Screens.waitFor(() -> "320.00".equals(((TextView) wallet.findViewById(R.id.tv_my_money)).getText().toString()));
        // The loaded balance is also stored in the shared prefs, which the withdrawal test later
        // checks.
        assertEquals("320.00", AppPrefs2.instance.getMoney());
        // The pending-withdrawal line stays hidden while nothing is pending; after a withdrawal it
        // reads "提现待审:50.00元".
        assertEquals(View.GONE, wallet.findViewById(R.id.tv_txds).getVisibility());
        withText(wallet.getWindow().getDecorView(), "明细").performClick();
        // getNextStartedActivity consumes the intent, so each later call sees the next screen in
        // start order.
        Intent details = shadowOf(wallet).getNextStartedActivity();
        assertEquals(MoneyMingxiActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("w-d1", details.getStringExtra("walletd"));
        click(wallet, R.id.bt_chongzhi);
        assertEquals("com.elvevik.activity.ChongzhiActivity", shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
        click(wallet, R.id.bt_tixian);
        Intent withdraw = shadowOf(wallet).getNextStartedActivity();
        assertEquals(TixianActivity.class.getName(), withdraw.getComponent().getClassName());
        // The withdrawal screen gets the balance and a second amount as string extras, not from
        // the server.
        assertEquals("320.00", withdraw.getStringExtra("myMoney"));
        assertEquals("0.00", withdraw.getStringExtra("MyAmount"));
    }

    @Test
    public void detailsShowSignedColouredRowsAndOpenOne() {
        MoneyMingxiActivity list = open(MoneyMingxiActivity.class, "walletd", "w-d1");
        waitText(list, "+200.00");
        View root = list.getWindow().getDecorView();
        // Income rows carry a plus sign in green and deductions a minus in orange.
        assertEquals(color(R.color.project_green), withText(root, "+91.20").getCurrentTextColor());
        assertEquals(color(R.color.text_xitongkouchu_orange), withText(root, "-11.20").getCurrentTextColor());
        // "H" (commission paid in) is none of the listed types: plain colour, not a left-over one
        assertEquals(color(R.color.text_money_other), withText(root, "40.00").getCurrentTextColor());
        assertTrue(texts(list).contains("单号:DJ0901"));
        RecyclerView rv = list.findViewById(R.id.recyclerview_money_mx);
        // Child index 2 is the third row only because every row is laid out; the class's tall
        // screen qualifier keeps them all on screen.
        rv.getChildAt(2).performClick();
        MoneyMxXqActivity one = Screens.next(list, MoneyMxXqActivity.class);
        List<String> t = texts(one);
        // The detail screen shows the row's amount, its order number and the balance after it.
        assertTrue(t.toString(), t.contains("91.20") && t.contains("DJ0901") && t.contains("291.20"));
    }

    @Test
    public void withdrawChecksInputThenSendsToBankAndLeavesItPending() {
        MyMoneyActivity wallet = open(MyMoneyActivity.class);
        Screens.waitFor(() -> "320.00".equals(((TextView) wallet.findViewById(R.id.tv_my_money)).getText().toString()));
        click(wallet, R.id.bt_tixian);
        // The Intent the wallet started is built into a real activity, so the extras it receives
        // are the wallet's own.
        ActivityController<TixianActivity> screen = Robolectric.buildActivity(TixianActivity.class, Screens.started(wallet, TixianActivity.class)).setup();
        TixianActivity tx = screen.get();
        // This screen shows the balance parsed as a number, "320.0", not the wallet's two-decimal
        // text.
        assertEquals("320.0", ((TextView) tx.findViewById(R.id.tv_ketixian_money)).getText().toString());
        // The bank card is filled in from the server, so the test waits before clearing it.
        Screens.waitFor(() -> "6216600000000001".equals(((EditText) tx.findViewById(R.id.et_bankcard)).getText().toString()));
        // Validation runs in a fixed order (amount given, amount within balance, card number, bank
        // name), and each step is reached only once the previous input passes.
        click(tx, R.id.bt_tixian_tixian);
        assertEquals("请输入提现金额", Screens.lastToast());
        type(tx, R.id.tv_tixian_jine, "320.5");
        click(tx, R.id.bt_tixian_tixian);
        // 320.5 is just over the 320.0 available, so it is refused.
        assertEquals("可提余额不足", Screens.lastToast());
        type(tx, R.id.tv_tixian_jine, "50");
        // Choosing the bank-card option shows the card and bank fields.
        click(tx, R.id.ck_yhk);
        assertEquals(View.VISIBLE, tx.findViewById(R.id.ll_yhk).getVisibility());
        type(tx, R.id.et_bankcard, "");
        click(tx, R.id.bt_tixian_tixian);
        assertEquals("请输入银行卡号", Screens.lastToast());
        type(tx, R.id.et_bankcard, "6216600000000009");
        type(tx, R.id.et_bank, "");
        click(tx, R.id.bt_tixian_tixian);
        assertEquals("请输入开户行", Screens.lastToast());
        type(tx, R.id.et_bank, "工商银行");
        click(tx, R.id.bt_tixian_tixian);
        confirm();
        Screens.waitFor(tx::isFinishing);
        // Without destroy the finished screen would stay subscribed and receive events from later
        // tests.
        screen.destroy(); // as the system does with a finished screen: it leaves EventBus, so later tests' events reach only their own screens
        assertEquals("提现申请已提交，等待审核", Screens.lastToast());
        // The local balance drops at once: 320 − 50 gives 270.0.
        assertEquals("270.0", AppPrefs2.instance.getMoney());
        // The server keeps the requested amount as pending on the driver's wallet record.
        assertEquals("50.00", json(Screens.server().wallet("d1")).get("amount").getAsString());
        MyMoneyActivity again = open(MyMoneyActivity.class);
        // A freshly opened wallet reads the pending amount back from the server.
        waitText(again, "提现待审:50.00元");
    }

    @Test
    public void bindWeChatThroughItsAnswerThenUnbind() throws Exception {
        TixianActivity tx = open(TixianActivity.class, "myMoney", "320.00", "MyAmount", "0.00");
        assertEquals("立即绑定", ((TextView) tx.findViewById(R.id.tv_bind_wx)).getText().toString());
        click(tx, R.id.rl_bind_wx);
        // No WeChat app is installed under Robolectric, so binding stops at this toast and the
        // test supplies WeChat's answer by hand.
        assertEquals("请先安装微信", Screens.lastToast());
        // WeChat answers the login with an authorization code through WXEntryActivity
        SendAuth.Resp answer = new SendAuth.Resp();
        answer.code = "wx-code-1";
        // Only create() runs; the entry screen hands the code on and finishes itself.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, Screens.weChatAnswer(WXEntryActivity.class, answer)).create().get();
        assertTrue(entry.isFinishing());
        Screens.waitFor(() -> "已绑定".equals(((TextView) tx.findViewById(R.id.tv_bind_wx)).getText().toString()));
        assertEquals("绑定成功", Screens.lastToast());
        assertEquals("A", json(Screens.server().driver("d1")).get("ifbind").getAsString());
        // The server stores the WeChat name URL-encoded, so it is decoded before being compared
        // with the info screen.
        String name = java.net.URLDecoder.decode(json(Screens.server().driver("d1")).get("wxname").getAsString(), "UTF-8");
        assertTrue(name, name.startsWith("微信用户"));
        // The stored login is updated to the bound state without a new sign-in.
        assertEquals("A", AppPrefs2.instance.getLogin().getIfbind());
        click(tx, R.id.rl_bind_wx);
        BindWxInfoActivity info = Screens.next(tx, BindWxInfoActivity.class);
        assertTrue(texts(info).contains(name));
        // Unbinding goes through a confirm dialog, and the info screen finishes once the server
        // accepts it.
        click(info, R.id.bt_unbind);
        confirm();
        Screens.waitFor(info::isFinishing);
        assertEquals("解绑成功", Screens.lastToast());
        assertEquals("B", json(Screens.server().driver("d1")).get("ifbind").getAsString());
    }

    @Test
    public void incomeReportForThisMonthAndAPickedOne() {
        // Today's income arrives as an extra and is shown with a currency sign.
        ShouRuBaobiaoActivity report = open(ShouRuBaobiaoActivity.class, "todayMoney", "44.80");
        waitText(report, "系统扣款:11.20");
        List<String> t = texts(report);
        assertTrue(t.toString(), t.contains("￥44.80") && t.contains(month()) && t.contains("佣金提现") && t.contains("-11.20"));
        // The current month must total something other than zero.
        assertTrue(t.toString(), t.stream().anyMatch(s -> s.startsWith("本月收入:") && !s.equals("本月收入:0.00")));
        // A past month with no records resets the total and drops this month's rows.
        pickMonth(report, R.id.tv_shourubaobiao_date, 2020, 1);
        waitText(report, "本月收入:0.00");
        t = texts(report);
        assertTrue(t.toString(), t.contains("2020-01") && !t.contains("佣金提现"));
    }

    @Test
    public void listeningReportForThisMonthAndAPickedOne() throws Exception {
        // Today's listening time arrives as an extra; the size check waits for the month's rows as
        // well.
        TingdanReportActivity report = open(TingdanReportActivity.class, "todaytime", "1小时30分钟");
        Screens.waitFor(() -> texts(report).contains("听单时长 1小时30分钟") && texts(report).size() > 4);
        List<String> t = texts(report);
        assertTrue(t.toString(), t.contains(month()) && t.stream().anyMatch(s -> s.startsWith("本月总时长:") && !s.equals("本月总时长:0小时0分钟")));
        pickMonth(report, R.id.tv_tingdanReport_date, 2020, 1);
        waitText(report, "本月总时长:0小时0分钟");
        t = texts(report);
        assertTrue(t.toString(), t.contains("2020-01") && !t.contains("听单时长 1小时30分钟"));
        // Each start/stop pair records one session, adding eleven to this month.
        for (int i = 0; i < 11; i++) { // this month has more sessions than a page of ten
            HomeJobsTest.api("/listenwater/listennumber", "{}");
            HomeJobsTest.api("/listenwater/stoplisten", "{}");
        }
        java.util.Calendar now = java.util.Calendar.getInstance();
        pickMonth(report, R.id.tv_tingdanReport_date, now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH) + 1);
        RecyclerView rows = report.findViewById(R.id.recycler_tingdan_report);
        // At least 12 rows means the list loaded past its first page of ten.
        Screens.waitFor(() -> rows.getAdapter().getItemCount() >= 12);
        // A stale token makes the server refuse the next report, and the screen shows the
        // refusal's message.
        AppPrefs2.instance.setToken("stale"); // a refused report says why
        pickMonth(report, R.id.tv_tingdanReport_date, 2020, 1);
        Screens.waitFor(() -> "登录已失效，请重新登录".equals(Screens.lastToast()));
    }

    @Test
    public void todaysAndThisMonthsOrderIncome() {
        DayMoneyActivity day = open(DayMoneyActivity.class);
        // Only today's orders are listed, so a place from another day's order must be absent.
        waitText(day, "武林广场");
        List<String> t = texts(day);
        assertTrue(t.toString(), t.contains("杭州东站") && t.contains("44.80") && !t.contains("钱江新城"));
        MouthMoneyActivity month = open(MouthMoneyActivity.class);
        waitText(month, "武林广场");
        // The month list leaves out an order from outside this month.
        assertFalse(texts(month).contains("萧山国际机场"));
    }
}
