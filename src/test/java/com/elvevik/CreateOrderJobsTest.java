package com.elvevik;

import static com.elvevik.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.elvevik.activity.AddOrderActivity;
import com.elvevik.activity.AddOrderChoseActivity;
import com.elvevik.activity.ChoseAddressActivity;
import com.elvevik.activity.ChuangDanXgAdressActivity;
import com.elvevik.activity.StartDriverActivity;
import com.elvevik.util.AppPrefs2;
import com.elvevik.util.GuizeRepository;
import com.elvevik.widgets.TimeRunTextView;
import android.view.ViewGroup;
import org.robolectric.android.controller.ActivityController;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.huayanglaobindriver.R;
import java.util.Calendar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Issue 12: choosing the order type, holding dispatch, the driver's entry, the passenger's QR code, place search. */
@RunWith(RobolectricTestRunner.class)
public class CreateOrderJobsTest {
    @Before
    public void signIn() throws Exception {
        Screens.server().reset();
        Screens.signIn("13800000001");
        GuizeRepository.INSTANCE.fetchAllGuize(); // the home screen caches the fee rules
        Screens.waitFor(() -> AppPrefs2.instance.getAllJifeiRule() != null);
    }

    private ActivityController<AddOrderActivity> screen;

    private AddOrderActivity open(String type) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AddOrderActivity.class).putExtra("order_leixing", type);
        AddOrderActivity add = (screen = Robolectric.buildActivity(AddOrderActivity.class, i).setup()).get();
        TimeRunTextView wait = add.findViewById(R.id.tv_WaitTime);
        Screens.waitFor(() -> wait.getVisibility() == View.VISIBLE);
        return add;
    }

    private static boolean creating() {
        return Screens.server().driver("d1").contains("_creating");
    }

    /** Clicks a button of the latest dialog after checking its title. */
    private static void answer(String title, int button) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(title, ((TextView) d.findViewById(R.id.tv_dialog_title)).getText().toString());
        d.findViewById(button).performClick();
    }

    @Test
    public void chooseTypeOpensTheEntryForThatType() {
        AddOrderChoseActivity chose = Robolectric.buildActivity(AddOrderChoseActivity.class).setup().get();
        assertEquals(View.VISIBLE, chose.findViewById(R.id.bt_zhengchang).getVisibility());
        assertEquals(View.VISIBLE, chose.findViewById(R.id.bt_jishi).getVisibility());
        assertEquals(View.GONE, chose.findViewById(R.id.bt_vip).getVisibility());
        chose.findViewById(R.id.bt_jishi).performClick();
        AddOrderActivity add = Screens.next(chose, AddOrderActivity.class);
        assertTrue(chose.isFinishing());
        assertEquals("B", add.getIntent().getStringExtra("order_leixing"));
        assertTrue(Screens.texts(add.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("计时代驾", "司机录入", "乘客扫码")));

        AppPrefs2.instance.setServiceTypeList("");
        chose = Robolectric.buildActivity(AddOrderChoseActivity.class).setup().get();
        assertEquals(View.VISIBLE, chose.findViewById(R.id.bt_zhengchang).getVisibility());
        assertEquals(View.GONE, chose.findViewById(R.id.bt_jishi).getVisibility());
    }

    @Test
    public void holdDispatchCountsDownThenAsksToContinueOrStops() {
        AddOrderActivity add = open("A");
        TimeRunTextView wait = add.findViewById(R.id.tv_WaitTime);
        Screens.waitFor(() -> wait.getText().toString().matches("0[0-2]分\\d\\d秒"));
        assertEquals("创建订单时,将不会收到系统的其它订单，您有三分钟的创单时间", text(add, R.id.tv_content));
        assertTrue(creating());

        wait.finishCountdown(); // the timer thread's end of the three minutes
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, add.findViewById(R.id.bt_jiashi).getVisibility());
        assertTrue(text(add, R.id.tv_content).startsWith("创单超时"));
        answer("是否继续创单?", R.id.tv_dialog_ok);
        Screens.waitFor(() -> wait.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, add.findViewById(R.id.bt_jiashi).getVisibility());

        wait.finishCountdown();
        shadowOf(Looper.getMainLooper()).idle();
        answer("是否继续创单?", R.id.bt_dialog_cancle);
        Screens.waitFor(add::isFinishing);
        assertFalse(creating());

        AddOrderActivity again = open("A"); // leaving the screen confirms, then releases the hold
        assertTrue(creating());
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(again.isFinishing());
        answer("退出创单后可以收到系统其它订单，确认退出", R.id.tv_dialog_ok);
        Screens.waitFor(again::isFinishing);
        assertFalse(creating());
    }

    /** Picks a place on the address screen the entry opened, hands the result back and resumes the entry. */
    private void pick(AddOrderActivity add, int field, String place) {
        add.findViewById(field).performClick();
        screen.pause();
        ShadowActivity.IntentForResult sent = shadowOf(add).getNextStartedActivityForResult();
        shadowOf(add).getNextStartedActivity();
        assertEquals(ChoseAddressActivity.class.getName(), sent.intent.getComponent().getClassName());
        ChoseAddressActivity chose = Robolectric.buildActivity(ChoseAddressActivity.class, sent.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) chose.findViewById(R.id.input_chuangdan_edittext)).setText(place);
        ListView list = chose.findViewById(R.id.recycler_mdd);
        Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0
                && String.valueOf(list.getAdapter().getItem(0)).contains(place));
        shadowOf(list).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        chose.getTitleBar().getbt_right().performClick();
        assertTrue(chose.isFinishing());
        shadowOf(add).receiveResult(sent.intent, shadowOf(chose).getResultCode(), shadowOf(chose).getResultIntent());
        View weather = add.findViewById(R.id.tv_elietianqi);
        weather.setVisibility(View.VISIBLE); // hidden again once the resume's admin flags (paraname10 "B") arrive
        screen.resume();
        Screens.waitFor(() -> weather.getVisibility() == View.GONE);
    }

    private static void submitShows(AddOrderActivity add, String toast) {
        add.findViewById(R.id.bt_sijiluru_ok).performClick();
        assertEquals(toast, Screens.lastToast());
    }

    @Test
    public void driverEntryCreatesTheOrderAndStartsIt() throws Exception {
        AddOrderActivity add = open("A");
        Screens.waitFor(() -> add.findViewById(R.id.rl_hezuodian).getVisibility() == View.VISIBLE);
        EditText phone = add.findViewById(R.id.et_phone);

        submitShows(add, "请输入客户手机号码");
        phone.setText("1390000");
        submitShows(add, "请输入11位正确手机号");
        phone.setText("13900000001");
        submitShows(add, "请输入起点");
        pick(add, R.id.tv_sijiluri_start, "岳麓山");
        assertEquals("岳麓山", text(add, R.id.tv_sijiluri_start));
        submitShows(add, "请输入终点");
        pick(add, R.id.tv_sijiluri_end, "长沙南站");
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        Screens.waitFor(() -> text(add, R.id.tv_ygfy).length() > 0);
        // 13 km on the "I" rule: base 35 (55 at night) for 10 km, then one started 5 km block at 18
        assertEquals((hour >= 6 && hour < 22 ? "53.0" : "73.0") + "元 13公里", text(add, R.id.tv_ygfy));
        submitShows(add, "请选择是否公司合作点");

        add.findViewById(R.id.rb_yes).performClick();
        add.findViewById(R.id.tv_getVerifyCode).performClick();
        Screens.waitFor(() -> "获取成功".equals(Screens.lastToast()));
        ((EditText) add.findViewById(R.id.et_verifycode)).setText(Screens.server().lastSmsCode("13900000001"));
        add.findViewById(R.id.bt_sijiluru_ok).performClick();
        Intent[] started = new Intent[1];
        Screens.waitFor(() -> (started[0] = shadowOf(add).getNextStartedActivity()) != null);
        assertEquals(StartDriverActivity.class.getName(), started[0].getComponent().getClassName());
        assertTrue(add.isFinishing());
        String id = new JsonParser().parse(started[0].getStringExtra("order")).getAsJsonObject().get("id").getAsString();
        JsonObject order = new JsonParser().parse(Screens.server().order(id)).getAsJsonObject();
        assertEquals("d1", order.get("serviceId").getAsString());
        assertEquals("13900000001", order.get("customerTel").getAsString());
        assertEquals("A", order.get("cooperationpoint").getAsString());
        assertEquals("A", order.get("typedriving").getAsString());
        assertEquals("长沙南站", order.get("destination").getAsString());
        assertFalse(creating());
    }

    @Test
    public void ownPhoneNeedsNoCodeAndTheCooperationChoiceSurvivesAPick() throws Exception {
        AddOrderActivity add = open("B"); // a timed (计时) order: its rule has no mileage
        Screens.waitFor(() -> add.findViewById(R.id.rl_hezuodian).getVisibility() == View.VISIBLE);
        add.findViewById(R.id.sb_phone).performClick();
        assertEquals("13800000001", text(add, R.id.et_phone));
        add.findViewById(R.id.rb_no).performClick();
        pick(add, R.id.tv_sijiluri_start, "五一广场");
        pick(add, R.id.tv_sijiluri_end, "天心阁");
        Screens.waitFor(() -> text(add, R.id.tv_ygfy).length() > 0);
        assertEquals("89元", text(add, R.id.tv_ygfy)); // the timed "I" rule's starting price
        add.findViewById(R.id.bt_sijiluru_ok).performClick();
        Intent[] started = new Intent[1];
        Screens.waitFor(() -> (started[0] = shadowOf(add).getNextStartedActivity()) != null);
        String id = new JsonParser().parse(started[0].getStringExtra("order")).getAsJsonObject().get("id").getAsString();
        JsonObject order = new JsonParser().parse(Screens.server().order(id)).getAsJsonObject();
        assertEquals("D", order.get("cooperationpoint").getAsString());
        assertEquals("B", order.get("typedriving").getAsString());
        assertEquals(StartDriverActivity.class.getName(), started[0].getComponent().getClassName());
    }

    /** Fills the driver's own phone and 非合作点, picks both places and submits; returns the order the server stored. */
    private JsonObject ownOrder(AddOrderActivity add, String start, String end, Runnable beforeSubmit) throws Exception {
        Screens.waitFor(() -> add.findViewById(R.id.rl_hezuodian).getVisibility() == View.VISIBLE);
        add.findViewById(R.id.sb_phone).performClick();
        add.findViewById(R.id.rb_no).performClick();
        pick(add, R.id.tv_sijiluri_start, start);
        pick(add, R.id.tv_sijiluri_end, end);
        beforeSubmit.run();
        add.findViewById(R.id.bt_sijiluru_ok).performClick();
        Intent started = Screens.started(add, StartDriverActivity.class);
        String id = new JsonParser().parse(started.getStringExtra("order")).getAsJsonObject().get("id").getAsString();
        return new JsonParser().parse(Screens.server().order(id)).getAsJsonObject();
    }

    @Test
    public void locatingAfterPickingAStartSendsTheCurrentPlace() throws Exception {
        AppPrefs2.instance.setLocation("112.9388", "28.2282");
        AppPrefs2.instance.setAddress("湖南省长沙市芙蓉区五一大道");
        AddOrderActivity add = open("A");
        JsonObject order = ownOrder(add, "岳麓山", "天心阁", () -> add.findViewById(R.id.tv_dingwei).performClick());
        assertEquals("湖南省长沙市芙蓉区五一大道", order.get("appointmentPlace").getAsString());
        assertEquals("28.2282", order.get("apX").getAsString());
        assertEquals("112.9388", order.get("apY").getAsString());
    }

    @Test
    public void entryKeepsItsOrderTypeWhenTheScreenIsRecreated() throws Exception {
        open("B");
        AddOrderActivity add = screen.recreate().get();
        assertEquals("B", ownOrder(add, "五一广场", "天心阁", () -> {}).get("typedriving").getAsString());
    }

    @Test
    public void passengerScanShowsTheDriversQrCode() throws Exception {
        AddOrderActivity add = open("B");
        ((ViewGroup) add.findViewById(R.id.tab_addorder)).getChildAt(1).performClick();
        View group = add.findViewById(R.id.group_saoma);
        Screens.waitFor(() -> group.getVisibility() == View.VISIBLE);
        add.findViewById(R.id.rb_hezuodian_true).performClick();
        Bitmap qr = ((BitmapDrawable) ((ImageView) add.findViewById(R.id.imageview_erweima)).getDrawable()).getBitmap();
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String content = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText();
        assertTrue(content, content.startsWith("?id=d1&age=A&realname=张建国&weight=10&safetytimes=326&servicegrade=5&url="));
        assertTrue(content, content.endsWith("&cooperationpoint=A&typedriving=B"));
    }

    @Test
    public void placeSearchReturnsThePickedTip() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ChuangDanXgAdressActivity.class).putExtra("flag", 1);
        ChuangDanXgAdressActivity search = Robolectric.buildActivity(ChuangDanXgAdressActivity.class, i).setup().get();
        assertTrue(Screens.texts(search.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("请选择终点", "长沙市")));
        ((EditText) search.findViewById(R.id.input_chuangdan_edittext)).setText("火车站");
        ListView list = search.findViewById(R.id.recycler_mdd);
        Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);
        assertTrue(search.isFinishing());
        assertEquals(20, shadowOf(search).getResultCode());
        JsonObject point = new JsonParser().parse(shadowOf(search).getResultIntent().getStringExtra("pointData")).getAsJsonObject();
        assertEquals("长沙火车站", point.get("name").getAsString());
        assertNotNull(point.get("point"));
    }

    @Test
    public void placeSearchWithoutTipsKeepsTheShownRowsPickable() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ChuangDanXgAdressActivity.class).putExtra("flag", 1);
        ChuangDanXgAdressActivity search = Robolectric.buildActivity(ChuangDanXgAdressActivity.class, i).setup().get();
        ((EditText) search.findViewById(R.id.input_chuangdan_edittext)).setText("火车站");
        ListView list = search.findViewById(R.id.recycler_mdd);
        Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        search.onGetInputtips(null, 1000); // the search service answers success with no tip list
        shadowOf(list).performItemClick(0);
        assertTrue(search.isFinishing());
        assertTrue(shadowOf(search).getResultIntent().getStringExtra("pointData").contains("长沙火车站"));
    }

    @Test
    public void aPickedPlaceIsDroppedWhenTheSearchTextChanges() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ChoseAddressActivity.class).putExtra("title", "起点");
        ChoseAddressActivity chose = Robolectric.buildActivity(ChoseAddressActivity.class, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        EditText box = chose.findViewById(R.id.input_chuangdan_edittext);
        ListView list = chose.findViewById(R.id.recycler_mdd);
        box.setText("岳麓山");
        Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0
                && String.valueOf(list.getAdapter().getItem(0)).contains("岳麓山"));
        shadowOf(list).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        box.setText("天心阁");
        Screens.waitFor(() -> list.getAdapter().getCount() > 0 && String.valueOf(list.getAdapter().getItem(0)).contains("天心阁"));
        chose.getTitleBar().getbt_right().performClick();
        assertEquals("请选择地址", Screens.lastToast());
        assertFalse(chose.isFinishing());
    }
}
