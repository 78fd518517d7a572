/*
 * Drives the invite and sharing screens end to end under Robolectric against the fake server that
 * Screens provides, signing in a seeded driver before each test so every screen can load its
 * figures. Tests open real activities and wait for server replies to appear as visible text. They
 * then tap views and check what was started next, what the server now holds, or what a QR image
 * decodes to. The static helpers shown, decode, tab, started and saves are shared building blocks
 * for the tests. Each test depends on the reset in seed, because withdrawals and applications
 * change server state.
 */
package com.elvevik;

import static com.elvevik.Screens.click;
import static com.elvevik.Screens.texts;
import static com.elvevik.MoneyJobsTest.confirm;
import static com.elvevik.MoneyJobsTest.json;
import static com.elvevik.MoneyJobsTest.open;
import static com.elvevik.MoneyJobsTest.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import com.elvevik.activity.KefuJingliListActivity;
import com.elvevik.activity.KehuJlXqActivity;
import com.elvevik.activity.MainShareActivity;
import com.elvevik.activity.ShareErWeimaActivity;
import com.elvevik.activity.ShareXqActivity;
import com.elvevik.activity.YeWuYuanShenqingActivity;
import com.elvevik.activity.YeWuyGuanliActivity;
import com.elvevik.activity.getUrlErweimaActivity;
import com.elvevik.fragment.ShareChengkeFragment;
import com.elvevik.fragment.ShareDriverFragment;
import com.elvevik.util.AppPrefs;
import com.elvevik.util.AppPrefs2;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Issue 14: invites and sharing, QR codes, salesman, customer managers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class InviteJobsTest {
    /**
     * Resets the fake server before signing in, so that state changed by an earlier test, such as
     * a withdrawn commission or a changed application flag, does not carry into the next one.
     */
    @Before
    public void seed() throws Exception {
        Screens.server().reset();
        Screens.signIn("13800000001");
    }

    /**
     * Returns the bitmap held by the QR image view, or null while the view has no drawable or a
     * non-bitmap one. Callers poll it until it is non-null when the image arrives asynchronously.
     */
    static Bitmap shown(Activity a) {
        Drawable d = ((ImageView) a.findViewById(R.id.imageview_erweima)).getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    /**
     * Copies the bitmap's ARGB pixels row by row, with a stride equal to the width, into one array
     * and lets ZXing binarize and read them as a QR code. An image with no readable code makes
     * QRCodeReader throw, which fails the test; a 300 by 300 image fills an array of 90000 ints.
     */
    static String decode(Bitmap b) throws Exception {
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
    }

    /**
     * Searches the fragments the hub's manager currently holds for one of the given class and
     * returns its root view. An AssertionError naming the class means that tab's fragment was not
     * attached.
     */
    static View tab(MainShareActivity hub, Class<?> cls) {
        for (Fragment f : hub.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return f.getView();
        throw new AssertionError(cls);
    }

    /**
     * Takes the next activity start recorded by the shadow and checks that it targets cls. If
     * nothing was started the intent is null and the component lookup throws. Each call consumes
     * one intent, so calls must follow the order of the starts.
     */
    static Intent started(Activity a, Class<?> cls) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Taps save (storage granted) and waits for the saved JPEG and its media scan. */
    static void saves(Activity a) {
        // The permission is granted on the application shadow before tapping, so the save path
        // runs with storage access already allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(a, R.id.bt_baocun);
        // The save completes after the tap returns, so the test polls the last toast until the
        // success message appears.
        Screens.waitFor(() -> "保存成功".equals(Screens.lastToast()));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The most recent broadcast must be the media scan request, and its data URI path must
        // name a saved file that is not empty.
        Intent scan = sent.get(sent.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertTrue(new File(scan.getData().getPath()).length() > 0);
    }

    @Test
    public void inviteHubShowsBothTabsSharesAndOpensQrCode() {
        MainShareActivity hub = open(MainShareActivity.class);
        // The customer tab's amount appearing shows that the first page's figures have been bound,
        // so the titles and counts can be read.
        waitText(hub, "10.00");
        assertTrue(texts(hub).toString(), texts(hub).containsAll(Arrays.asList("邀请客户", "推荐司机", "2", "1")));
        View customers = tab(hub, ShareChengkeFragment.class);
        // Sharing to a friend without the messaging app installed only shows a toast and starts no
        // screen.
        customers.findViewById(R.id.ll_fx_friend).performClick();
        assertEquals("请先安装微信", Screens.lastToast());
        customers.findViewById(R.id.ll_fx_erweima).performClick();
        Intent qr = started(hub, getUrlErweimaActivity.class);
        // Flag C marks the customer invite; the URL ends with the signed-in driver's recommend
        // number, tenant and id d1.
        assertEquals("C", qr.getStringExtra("flag"));
        assertTrue(qr.getStringExtra("getErWeimaUrl"), qr.getStringExtra("getErWeimaUrl").endsWith("&recommendnum=DR1001&tenantid=1&recommendid=d1"));
        ((ViewPager) hub.findViewById(R.id.vp_share)).setCurrentItem(1);
        // Moving to the driver tab makes that fragment load its own figures, so the test waits for
        // the driver amount before reading the tab's views.
        waitText(hub, "66.00");
        View drivers = tab(hub, ShareDriverFragment.class);
        drivers.findViewById(R.id.ll_fx_erweima).performClick();
        qr = started(hub, getUrlErweimaActivity.class);
        // Flag B marks the driver invite, whose URL uses a different path and different parameter
        // names from the customer invite.
        assertEquals("B", qr.getStringExtra("flag"));
        assertTrue(qr.getStringExtra("getErWeimaUrl"), qr.getStringExtra("getErWeimaUrl").contains("driver-recommend/#/?recommendname=") && qr.getStringExtra("getErWeimaUrl").endsWith("&cid=1&recommendid=d1"));
        drivers.findViewById(R.id.ll_fx_friend).performClick();
        assertEquals("请先安装微信", Screens.lastToast());
    }

    @Test
    public void leavingTheHubBeforeTheFiguresArriveIsQuiet() {
        // setup runs create through resume, so the customer tab's request is already pending when
        // the pager moves.
        ActivityController<MainShareActivity> hub = Robolectric.buildActivity(MainShareActivity.class).setup();
        ((ViewPager) hub.get().findViewById(R.id.vp_share)).setCurrentItem(1); // both tabs have asked
        // The activity is destroyed while both figure requests are still pending; the test passes
        // only if the late replies arrive without throwing.
        hub.pause().stop().destroy();
        // A plain 1.5 second wait gives the pending replies time to come back after destroy.
        long until = System.currentTimeMillis() + 1500;
        Screens.waitFor(() -> System.currentTimeMillis() > until); // the late replies find no screen
    }

    @Test
    public void inviteDetailListsPeopleAndRecordsAndWithdrawsCommission() {
        MainShareActivity hub = open(MainShareActivity.class);
        waitText(hub, "10.00");
        // The view link on the customer tab opens the invite detail screen.
        tab(hub, ShareChengkeFragment.class).findViewById(R.id.tv_chakan).performClick();
        ShareXqActivity detail = Screens.next(hub, ShareXqActivity.class);
        // Waiting for one listed person shows that the people list has arrived before the figures
        // are checked.
        waitText(detail, "周女士");
        List<String> t = texts(detail);
        assertTrue(t.toString(), t.containsAll(Arrays.asList("10.00", "36.00", "1", "吴先生")));
        click(detail, R.id.tv_top_liushui);
        // The records header only requests the pager switch, so the test polls until page 1 is
        // current.
        Screens.waitFor(() -> ((ViewPager) detail.findViewById(R.id.viewpager_sharexq)).getCurrentItem() == 1);
        click(detail, R.id.bt_tixian);
        // confirm accepts the withdrawal dialog; a successful withdrawal finishes the detail
        // screen.
        confirm();
        Screens.waitFor(detail::isFinishing);
        assertEquals("提现成功，已转入钱包", Screens.lastToast());
        // The server's wallet for d1 now includes the withdrawn commission in its balance.
        assertEquals("356.00", json(Screens.server().wallet("d1")).get("balance").getAsString());
        // the balance is now 0: the next withdrawal is refused on the phone
        MainShareActivity again = open(MainShareActivity.class);
        waitText(again, "10.00");
        tab(again, ShareChengkeFragment.class).findViewById(R.id.tv_chakan).performClick();
        ShareXqActivity empty = Screens.next(again, ShareXqActivity.class);
        waitText(empty, "周女士");
        click(empty, R.id.bt_tixian);
        confirm();
        // This refusal happens in the app: the toast is read right after confirm with no wait, and
        // the detail stays open.
        assertEquals("可提余额不足", Screens.lastToast());
        assertFalse(empty.isFinishing());
    }

    @Test
    public void qrCodeScreenEncodesTheUrlPerFlagAndSaves() throws Exception {
        // The screen encodes whatever URL it is given, so any string works; the test decodes the
        // image back and compares.
        String url = "https://invite.example/qq/login#/?recommendname=x&recommendid=d1";
        getUrlErweimaActivity c = open(getUrlErweimaActivity.class, "getErWeimaUrl", url, "flag", "C");
        assertEquals(url, decode(shown(c)));
        // Flag C hides the share text.
        assertEquals(View.GONE, c.findViewById(R.id.tv_fxtext).getVisibility());
        getUrlErweimaActivity b = open(getUrlErweimaActivity.class, "getErWeimaUrl", url, "flag", "B");
        assertEquals(url, decode(shown(b)));
        // Flag B hides the save button, so only the C screen is saved below.
        assertEquals(View.GONE, b.findViewById(R.id.bt_baocun).getVisibility());
        getUrlErweimaActivity a = open(getUrlErweimaActivity.class, "getErWeimaUrl", url, "flag", "A");
        // Flag A shows a notice instead, which is matched by its leading text.
        assertTrue(texts(a).stream().anyMatch(s -> s.startsWith("必须是小程序注册用户")));
        saves(c);
    }

    @Test
    public void serverShareImageIsShownWatermarkedAndSaved() {
        ShareErWeimaActivity share = open(ShareErWeimaActivity.class);
        // The save button becomes visible and the image appears once the server image has loaded;
        // both must hold before saving.
        Screens.waitFor(() -> share.findViewById(R.id.bt_baocun).getVisibility() == View.VISIBLE && shown(share) != null);
        saves(share);
    }

    @Test
    public void refusedShareImageClosesTheLoadingAndSaysWhy() {
        AppPrefs.INSTANCE.putString("driverId", "d9"); // a recommender the share service does not know
        ShareErWeimaActivity share = open(ShareErWeimaActivity.class);
        // A refused request must still dismiss the loading dialog, which is checked after the
        // server's message arrives.
        Screens.waitFor(() -> "推荐人不存在".equals(Screens.lastToast()));
        assertFalse(share.mLoadingDialog.isShowing());
    }

    @Test
    public void applyToBeSalesmanShowsStateAndSends() throws Exception {
        // Signs in as a different seeded driver, d3 according to the server check below, replacing
        // the sign-in from seed.
        Screens.signIn("13800000003");
        YeWuYuanShenqingActivity apply = open(YeWuYuanShenqingActivity.class, "flagywy", "C");
        assertEquals(View.VISIBLE, apply.findViewById(R.id.ll_shenhe_no).getVisibility());
        click(apply, R.id.bt_commit);
        confirm();
        Screens.waitFor(apply::isFinishing);
        assertEquals("申请已提交，请等待审核", Screens.lastToast());
        // Submitting the application changes d3's flag on the server to A.
        assertEquals("A", json(Screens.server().driver("d3")).get("flagywy").getAsString());
        YeWuYuanShenqingActivity pending = open(YeWuYuanShenqingActivity.class, "flagywy", "A");
        // Reopened with flag A, the screen shows the ll_shenhe_ok block instead of ll_shenhe_no.
        assertEquals(View.VISIBLE, pending.findViewById(R.id.ll_shenhe_ok).getVisibility());
    }

    @Test
    public void salesmanManagementShowsFiguresListShareAndQrCode() {
        YeWuyGuanliActivity manage = open(YeWuyGuanliActivity.class);
        TextView money = manage.findViewById(R.id.tv_yq_money);
        // Waits until the invite count and a two-decimal amount such as 12.50 are both shown,
        // which means the figures reply has been bound.
        Screens.waitFor(() -> texts(manage).contains("1") && money.getText().toString().matches("\\d+\\.\\d\\d"));
        click(manage, R.id.ll_fx_friend);
        assertEquals("请先安装微信", Screens.lastToast());
        click(manage, R.id.ll_fx_erweima);
        Intent qr = started(manage, getUrlErweimaActivity.class);
        // Flag A is the salesman invite; its URL carries the signed-in phone and ends with the
        // company and driver id.
        assertEquals("A", qr.getStringExtra("flag"));
        assertTrue(qr.getStringExtra("getErWeimaUrl"), qr.getStringExtra("getErWeimaUrl").contains("?tel=13800000001&") && qr.getStringExtra("getErWeimaUrl").endsWith("&gsid=1&driverid=d1"));
        click(manage, R.id.ll_yiyaoqing);
        KefuJingliListActivity list = Screens.next(manage, KefuJingliListActivity.class);
        waitText(list, "赵经理");
        // The list's contribution total must equal the amount on the management screen, so the two
        // screens agree.
        assertTrue(texts(list).contains("累计贡献:" + money.getText()));
        ((androidx.recyclerview.widget.RecyclerView) list.findViewById(R.id.recyclerview_kehujingli)).getChildAt(0).performClick();
        // Tapping the first manager row opens the detail with that manager's id, m1.
        assertEquals("m1", started(list, KehuJlXqActivity.class).getStringExtra("custMid"));
    }

    @Test
    public void customerManagerDetailShowsFiguresAndOrders() throws Exception {
        // A stale token makes the first detail load fail with the session-expired toast, and no
        // orders are shown.
        AppPrefs2.instance.setToken("stale");
        KehuJlXqActivity refused = open(KehuJlXqActivity.class, "custMid", "m1");
        Screens.waitFor(() -> "登录已失效，请重新登录".equals(Screens.lastToast()));
        assertFalse(texts(refused).contains("订单号:DJ0901"));
        // After signing in again, a refresh on the same screen reloads the orders, so the screen
        // recovers without being reopened.
        Screens.signIn("13800000001");
        ((com.scwang.smart.refresh.layout.SmartRefreshLayout) refused.findViewById(com.huayanglaobindriver.R.id.refreshLayout)).autoRefresh();
        Screens.waitFor(() -> texts(refused).contains("订单号:DJ0901"));
        KehuJlXqActivity detail = open(KehuJlXqActivity.class, "custMid", "m1");
        Screens.waitFor(() -> texts(detail).contains("钱江大酒店") && texts(detail).contains("订单号:DJ0901"));
        // A freshly opened detail loads its header figures and orders together; the test expects
        // 11.40 in earnings against the 114.00 order.
        assertTrue(texts(detail).toString(), texts(detail).containsAll(Arrays.asList("赵经理", "13700000001", "订单金额:114.00", "收益金额:11.40")));
    }
}
