/*
 * Drives the order-taking screens end to end under Robolectric against a StubServer seeded with
 * orders: grabbing, rejecting, transferring, picking up, navigating, waiting for the customer and
 * uploading car photos. Each test opens an activity with an order's JSON read from the server,
 * clicks through its views, and then asserts on both the UI and the server's copy of the order.
 * The server is shared and reset before every test. Tests that need the order offered over the
 * socket first start and bind the push service through listening(), and they destroy it at the
 * end. Order states move on the server through cc() or through the screens themselves.
 */
package com.elvevik;

import static com.elvevik.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import androidx.recyclerview.widget.RecyclerView;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapNaviPath;
import com.elvevik.activity.*;
import com.elvevik.data.procotol.OrderResp;
import com.elvevik.im.MyWebSocketClientService;
import com.elvevik.service.PushServiceConnection;
import com.elvevik.util.AppPrefs2;
import com.elvevik.util.CityLocator;
import com.elvevik.util.GuizeRepository;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OrderTakingJobsTest {
    /**
     * Robolectric application, used to build intents, grant permissions and reach shadows.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void seed() throws IOException {
        // Screens.server() hands back the shared server. reset() restores the seeded orders, so
        // every test starts from the same data. The sign-in is the account the server later
        // identifies as d1, which listening() waits for and cc() posts as.
        server = Screens.server();
        server.reset();
        Screens.signIn("13800000001");
        // Longitude goes first and latitude second. These are the apY/apX of the seeded pickup, so
        // the grab screen measures a distance of about zero.
        AppPrefs2.INSTANCE.setLocation("120.1620", "30.2755");
        // With "60" the grab countdown displays 00:00:5x in its first seconds. The timeout test
        // lowers this to "2" so the countdown runs out quickly.
        AppPrefs2.INSTANCE.setParam43("60");
    }

    /**
     * Reads the order fresh on every call, so assertions see changes the app has made on the
     * server.
     */
    private String order(String id) {
        return server.order(id);
    }

    /**
     * Posts a state letter for the order on behalf of serviceId d1. Tests call it in sequence (C,
     * then E, then H) to put an order into the state a screen expects without driving the earlier
     * screens. The reply is not used.
     */
    private static String cc(String id, String letter) throws IOException {
        return HomeJobsTest.api("/order/receiving", "{\"id\":\"" + id + "\",\"orderCc\":\"" + letter + "\",\"serviceId\":\"d1\"}");
    }

    private static String status(String json) {
        // Reads the "servicestatus" field; an order JSON without that field makes getAsString fail
        // on null.
        return new JsonParser().parse(json).getAsJsonObject().get("servicestatus").getAsString();
    }

    /**
     * Extras come as alternating key/value pairs. An Integer value becomes an int extra and
     * anything else is cast to String, so an odd-length array or a value of another type throws.
     * setup() runs the activity through create, start and resume.
     */
    private <T extends Activity> T open(Class<T> c, Object... extras) {
        Intent i = new Intent(app, c);
        for (int k = 0; k < extras.length; k += 2) {
            if (extras[k + 1] instanceof Integer) i.putExtra((String) extras[k], (Integer) extras[k + 1]);
            else i.putExtra((String) extras[k], (String) extras[k + 1]);
        }
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** The push service connected and the driver listening: the server offers o101 over the socket. */
    private MyWebSocketClientService listening() throws IOException {
        // The service is created but not started. Passing its binder to PushServiceConnection with
        // a null component name connects the app to it the way a real bind would.
        MyWebSocketClientService ws = Robolectric.buildService(MyWebSocketClientService.class).create().get();
        new PushServiceConnection().onServiceConnected(null, ws.onBind(new Intent(app, MyWebSocketClientService.class)));
        // The socket must be connected before listennumber is called; otherwise the server has no
        // channel on which to offer o101.
        Screens.waitFor(() -> server.isConnected("d1"));
        assertTrue(HomeJobsTest.api("/listenwater/listennumber", "{}").contains("200"));
        // Status B means the server has offered o101 to this driver. The caller owns the returned
        // service and must call onDestroy on it.
        Screens.waitFor(() -> status(order("o101")).equals("B"));
        return ws;
    }

    private static void slide(ViewGroup g) {
        // The last child of the slide view is the drag handle, and the gesture starts at its
        // centre.
        View handle = g.getChildAt(g.getChildCount() - 1);
        float x = handle.getLeft() + handle.getWidth() / 2f, y = handle.getTop() + handle.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        g.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves, 10 ms apart, each a further tenth of the group's width to the right. For a
        // width of 480 they land at +48, +96 … +480, and the UP at t+120 ends a full width from
        // the start.
        for (int i = 1; i <= 10; i++) {
            g.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + g.getWidth() * i / 10f, y, 0));
        }
        g.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + g.getWidth(), y, 0));
        // A condition that is already true makes waitFor let the queued looper work run once
        // before the caller asserts.
        Screens.waitFor(() -> true);
    }

    @Test
    public void grabShowsTheOrderAndAcceptOpensThePickupScreen() {
        QiangDanActivity grab = open(QiangDanActivity.class, "order", order("o102"), "intentType", 0);
        assertEquals("武林广场", text(grab, R.id.tv_qidian));
        assertEquals("滨江星光大道", text(grab, R.id.tv_zhongdian));
        assertTrue(text(grab, R.id.tv_ddly).startsWith("订单来源:"));
        assertTrue(text(grab, R.id.tv_beizhu).startsWith("备注:"));
        assertTrue(text(grab, R.id.tv_time).startsWith("今天:"));
        // The distance is filled in after opening, so the test waits for text before parsing it as
        // a double.
        Screens.waitFor(() -> text(grab, R.id.tv_juli).length() > 0);
        assertEquals(0.0, Double.parseDouble(text(grab, R.id.tv_juli)), 1.0); // the driver stands at the pickup
        // A 60-second countdown shows 00:00:5x during its first ten seconds.
        Screens.waitFor(() -> text(grab, R.id.tv_WaitTime).startsWith("00:00:5"));

        // Accepting moves the order to C on the server, stores the customer's virtual number,
        // finishes the grab screen and opens the pickup screen.
        grab.findViewById(R.id.bt_jiedan).performClick();
        JieDanActivity pickup = Screens.next(grab, JieDanActivity.class);
        assertTrue(grab.isFinishing());
        assertEquals("C", status(order("o102")));
        assertEquals("13900000002", AppPrefs2.INSTANCE.getCustomerXuniNum());
        assertEquals("武林广场", text(pickup, R.id.tv_jiedan_adress));
    }

    @Test
    public void countdownResumedFromTheServerEndsInTheTimeoutDialog() {
        AppPrefs2.INSTANCE.setParam43("2");
        // A fresh order whose pickup coordinates match the seeded driver location. The only
        // difference from the other tests is the short countdown set above.
        String id = server.addOrder("{\"orderSource\":\"D\",\"appointmentPlace\":\"武林广场\",\"apX\":\"30.2755\",\"apY\":\"120.1620\",\"destination\":\"杭州东站\"}");
        QiangDanActivity grab = open(QiangDanActivity.class, "order", order(id), "intentType", 2);
        // The dialog leaves the grab screen open; only its button finishes it.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("订单已超时，退出重新听单"));
        assertFalse(grab.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_button).performClick();
        assertTrue(grab.isFinishing());
    }

    @Test
    public void rejectWithAReasonGivesTheOrderBackAndClosesTheGrabScreen() throws IOException {
        // The order has to be in state B and offered to d1 before the reject button can give it
        // back.
        MyWebSocketClientService ws = listening();
        QiangDanActivity grab = open(QiangDanActivity.class, "order", order("o101"), "intentType", 0);
        // The reject button opens a choice dialog: its OK button leads to the reason list and its
        // cancel button to the transfer list.
        grab.findViewById(R.id.bt_judan).performClick();
        grab.getDialog().getOkButton().performClick();
        JuDanYuanYinActivity reasons = Screens.next(grab, JuDanYuanYinActivity.class);
        RecyclerView list = reasons.findViewById(R.id.recycler_judanyuanyin);
        Screens.waitFor(() -> list.getAdapter().getItemCount() == 4);
        // Without a measure and layout pass the RecyclerView attaches no child views, and
        // getChildAt returns null. The 480×800 size only has to fit the four rows.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertTrue(Screens.texts(list).toString(), Screens.texts(list).contains("车辆故障"));
        // Picks the second reason before confirming.
        list.getChildAt(1).performClick();
        reasons.findViewById(R.id.bt_wancheng).performClick();
        Screens.waitFor(reasons::isFinishing);
        assertEquals("拒单成功", Screens.lastToast());
        Screens.waitFor(grab::isFinishing);
        // A successful rejection puts the order back to orderStatus A.
        assertTrue(order("o101"), order("o101").contains("\"orderStatus\":\"A\""));
        ws.onDestroy();
    }

    @Test
    public void transferListsListeningDriversNearbyAndHandsTheOrderOver() throws IOException {
        MyWebSocketClientService ws = listening();
        QiangDanActivity grab = open(QiangDanActivity.class, "order", order("o101"), "intentType", 0);
        grab.findViewById(R.id.bt_judan).performClick();
        assertEquals("转派订单", grab.getDialog().getCancelButton().getText().toString());
        grab.getDialog().getCancelButton().performClick();
        ZhuanPaiDriverListActivity none = Screens.next(grab, ZhuanPaiDriverListActivity.class);
        // With no other driver listening, the transfer screen shows a toast instead of rows.
        Screens.waitFor(() -> "暂无司机".equals(Screens.lastToast()));

        String token = AppPrefs2.INSTANCE.getToken();
        // Signs in briefly as the other account so its listennumber call registers that driver as
        // listening, then signs back in so the app's later calls run as d1.
        Screens.signIn("13800000003");
        assertTrue(HomeJobsTest.api("/listenwater/listennumber", "{}").contains("200"));
        Screens.signIn("13800000001");
        // A second transfer screen is opened; this time it finds the one listening driver.
        grab.getDialog().getCancelButton().performClick();
        ZhuanPaiDriverListActivity drivers = Screens.next(grab, ZhuanPaiDriverListActivity.class);
        RecyclerView list = drivers.findViewById(R.id.recyclerview_paidan);
        Screens.waitFor(() -> list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertTrue(Screens.texts(list).toString(), Screens.texts(list).contains("姓名:王志强"));
        View row = list.getChildAt(0);
        // The row's button opens a confirmation dialog whose OK performs the transfer.
        row.findViewById(R.id.bt_paigeita).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
        Screens.waitFor(drivers::isFinishing);
        assertEquals("转单成功", Screens.lastToast());
        Screens.waitFor(grab::isFinishing);
        // After the transfer the order's serviceId names the other driver.
        assertTrue(order("o101").contains("\"serviceId\":\"d3\""));
        ws.onDestroy();
    }

    @Test
    public void pickupShowsTheRouteCancelsAndArrives() throws IOException {
        // The pickup screen expects an accepted order, so o103 is moved to C first.
        cc("o103", "C");
        // Set directly because this test reaches the pickup screen without going through the grab
        // screen. The label masks the middle four digits.
        AppPrefs2.INSTANCE.setCustomerXuniNum("13900000001");
        JieDanActivity pickup = open(JieDanActivity.class, "order", order("o103"));
        assertEquals("139****0001", text(pickup, R.id.tv_chengke_phone));
        // The distance label gains a bracketed part once the route is computed. It is saved so the
        // test can detect when the walking button changes it.
        Screens.waitFor(() -> text(pickup, R.id.tv_juli).contains("("));
        String ride = text(pickup, R.id.tv_juli);
        pickup.findViewById(R.id.rl_buxing).performClick();
        Screens.waitFor(() -> !text(pickup, R.id.tv_juli).equals(ride));
        pickup.findViewById(R.id.bt_daohang).performClick();
        Intent nav = shadowOf(pickup).getNextStartedActivity();
        assertEquals(WalkOrRideRouteActivity.class.getName(), nav.getComponent().getClassName());
        // Route type 3 is the value the navigation test below opens with.
        assertEquals(3, nav.getIntExtra("ROUTE_TYPE_WALKOrRIDE", 0));
        // CALL_PHONE is granted before the click; the dial intent is started later, so the test
        // polls for it.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        pickup.findViewById(R.id.iv_call).performClick();
        Intent[] call = new Intent[1];
        Screens.waitFor(() -> (call[0] = shadowOf(pickup).getNextStartedActivity()) != null);
        assertEquals("tel:13900000001", call[0].getData().toString());

        pickup.findViewById(R.id.tv_quxiao).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitFor(pickup::isFinishing);
        assertEquals("取消订单成功", Screens.lastToast());
        assertTrue(order("o103").contains("\"orderStatus\":\"A\""));

        // A second accepted order checks arrival: the server state becomes E and the wait screen
        // opens.
        cc("o102", "C");
        JieDanActivity second = open(JieDanActivity.class, "order", order("o102"));
        second.findViewById(R.id.bt_daoda).performClick();
        WaitCustomerActivity waiting = Screens.next(second, WaitCustomerActivity.class);
        assertEquals("E", status(order("o102")));
        assertEquals("武林广场", text(waiting, R.id.tv_qidian));
    }

    @Test
    public void walkNavigationRunsFromTheDriverToTheCustomer() {
        // The navigation screen receives only the route type as an extra and reads the order from
        // AppPrefs2, so the order is saved there first.
        AppPrefs2.INSTANCE.saveOrder(new Gson().fromJson(order("o103"), OrderResp.class));
        WalkOrRideRouteActivity nav = open(WalkOrRideRouteActivity.class, "ROUTE_TYPE_WALKOrRIDE", 3);
        AMapNavi navi = AMapNavi.getInstance(app);
        // The route is planned asynchronously; getNaviPath stays null until it is ready.
        Screens.waitFor(() -> navi.getNaviPath() != null);
        AMapNaviPath path = navi.getNaviPath();
        List<com.amap.api.navi.model.NaviLatLng> points = path.getCoordList();
        // The path starts at the seeded driver latitude and ends at the expected point.
        assertEquals(30.2755, points.get(0).getLatitude(), 1e-4);
        assertEquals(30.2690, points.get(points.size() - 1).getLatitude(), 1e-4);
        assertEquals(120.1300, points.get(points.size() - 1).getLongitude(), 1e-4);
        // The total length must exceed 2000, and the time must exceed half the length. For a
        // length of 2400, the time must be more than 1200.
        assertTrue(path.getAllLength() > 2000 && path.getAllTime() > path.getAllLength() / 2);
        nav.finish();
    }

    @Test
    public void waitingCountsFeesThenBoardsAndStartsTheTripAfterTheDestination() throws IOException {
        // The fee rules must be stored before the wait screen computes any money, so the test
        // waits until the cost preference is non-empty.
        GuizeRepository.INSTANCE.refreshAll();
        Screens.waitFor(() -> !AppPrefs2.INSTANCE.getCost().isEmpty());
        // Marks the wait as begun 12 minutes 5 seconds ago, in the same local pattern the app
        // parses.
        String started = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 12 * 60_000 - 5_000));
        String id = server.addOrder("{\"orderSource\":\"D\",\"appointmentPlace\":\"武林广场\",\"apX\":\"30.2755\",\"apY\":\"120.1620\","
                + "\"cooperationpoint\":\"C\",\"customerTel\":\"13900000001\"}");
        // Walks the new order through C, E and H on the server so it is in the boarding state.
        cc(id, "C");
        cc(id, "E");
        cc(id, "H");
        JsonObject o = new JsonParser().parse(order(id)).getAsJsonObject();
        // The start time is added only to the intent's JSON, not to the server's copy.
        o.addProperty("startappointment", started);
        WaitCustomerActivity waiting = open(WaitCustomerActivity.class, "order", o.toString(), "state", "H");
        Screens.waitFor(() -> text(waiting, R.id.tv_WaitTime).startsWith("00:12:"));
        // 12 minutes 5 seconds means the 13th minute has started. 13 − 10 free minutes = 3, which
        // gives 3.0.
        assertEquals("3.0 元", text(waiting, R.id.tv_waitMoney)); // every started minute past the 10 free ones, 1 元 each

        // Only checks that the badge screen is started; it is not driven further.
        waiting.findViewById(R.id.ll_gongzuozheng).performClick();
        assertEquals(GongzuoZhengActivity.class.getName(), shadowOf(waiting).getNextStartedActivity().getComponent().getClassName());
        waiting.findViewById(R.id.ll_luru).performClick();
        WriteCustomerInfoActivity info = Screens.next(waiting, WriteCustomerInfoActivity.class);
        ((EditText) info.findViewById(R.id.et_customName)).setText("陈先生");
        ((EditText) info.findViewById(R.id.et_customPhone)).setText("13900000001");
        // Saving posts the customer's name to the server and closes the form.
        info.findViewById(R.id.bt_writeCustomer_ok).performClick();
        Screens.waitFor(info::isFinishing);
        assertTrue(order(id).contains("\"customerName\":\"陈先生\""));

        // In state H the first slide asks for confirmation and then starts the destination picker
        // for a result.
        slide(waiting.findViewById(R.id.sdh_slideview));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
        Intent pick = shadowOf(waiting).getNextStartedActivityForResult().intent;
        assertEquals(XgMddActivity.class.getName(), pick.getComponent().getClassName());
        // The city is selected before the picker is built, so the suggestions come from that city.
        CityLocator.INSTANCE.selectCity("长沙市");
        XgMddActivity place = Robolectric.buildActivity(XgMddActivity.class, pick).setup().get();
        ((EditText) place.findViewById(R.id.input_edittext)).setText("长沙南站");
        ListView tips = place.findViewById(R.id.recycler_mdd);
        Screens.waitFor(() -> tips.getAdapter() != null && tips.getAdapter().getCount() > 0);
        tips.performItemClick(null, 0, 0);
        assertTrue(place.isFinishing());
        // Robolectric does not return results by itself, so the picker's result is handed back to
        // the wait screen by hand.
        shadowOf(waiting).receiveResult(pick, shadowOf(place).getResultCode(), shadowOf(place).getResultIntent());
        // The destination must reach the server before the second slide, which needs it.
        Screens.waitFor(() -> order(id).contains("\"destination\":\"长沙南站\""));

        while (shadowOf(waiting).getNextStartedActivity() != null) continue; // the picker, already answered
        // With a destination set, sliding again starts the trip screen and moves the order to N.
        slide(waiting.findViewById(R.id.sdh_slideview));
        Intent[] trip = new Intent[1];
        Screens.waitFor(() -> (trip[0] = shadowOf(waiting).getNextStartedActivity()) != null);
        assertEquals(StartDriverActivity.class.getName(), trip[0].getComponent().getClassName());
        assertEquals("N", status(order(id)));
    }

    @Test
    public void waitingFirstSlideMarksTheCustomerAboardAndCancelGivesTheOrderBack() throws IOException {
        cc("o102", "C");
        cc("o102", "E");
        // In state E the customer-info entry is hidden.
        WaitCustomerActivity waiting = open(WaitCustomerActivity.class, "order", order("o102"), "state", "E");
        assertEquals(View.GONE, waiting.findViewById(R.id.ll_luru).getVisibility());
        slide(waiting.findViewById(R.id.sdh_slideview));
        // The first slide here confirms boarding: the bottom label changes, the server moves to H
        // and the wait timer restarts at 00:00:01.
        Screens.waitFor(() -> text(waiting, R.id.tv_orderAmount).equals("确认客户已上车"));
        assertEquals("H", status(order("o102")));
        Screens.waitFor(() -> text(waiting, R.id.tv_WaitTime).equals("00:00:01"));
        // The title bar's right button asks to cancel; confirming returns the order to A.
        waiting.getTitleBar().getbt_right().performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitFor(waiting::isFinishing);
        assertTrue(order("o102").contains("\"orderStatus\":\"A\""));
    }

    @Test
    public void carPhotosAreTakenViewedDeletedAndTheRestUploaded() throws Exception {
        // The camera permission is needed for the snap helper to take a photo.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        PostCarImgActivity photos = open(PostCarImgActivity.class, "orderid", "o102");
        RecyclerView grid = photos.findViewById(R.id.recyclerview_photo);
        // Committing with no photos is refused locally.
        photos.findViewById(R.id.bt_commit).performClick();
        assertEquals("请上传车辆照片", Screens.lastToast());
        // The byte contents tag each photo so the upload can be checked later. The grid keeps its
        // add tile, so its child count is the number of photos plus one.
        HomeJobsTest.snap(photos, grid.getChildAt(0), new byte[]{77, 1, 1});
        Screens.waitFor(() -> grid.getChildCount() == 2);
        HomeJobsTest.snap(photos, grid.getChildAt(1), new byte[]{88, 2, 2});
        Screens.waitFor(() -> grid.getChildCount() == 3);
        // Tapping a photo tile opens the photo viewer.
        grid.getChildAt(1).performClick();
        assertEquals(SeePhotoActivity.class.getName(), shadowOf(photos).getNextStartedActivity().getComponent().getClassName());
        // the newest photo (first tile) is deleted: the older one is what goes up
        grid.getChildAt(0).findViewById(R.id.iv_delect).performClick();
        // One photo is left, plus the add tile.
        Screens.waitFor(() -> grid.getChildCount() == 2);
        photos.findViewById(R.id.bt_commit).performClick();
        Screens.waitFor(photos::isFinishing);
        assertEquals("上传成功", Screens.lastToast());
        // Reads the server's private "files" map by reflection to see which bytes were stored.
        // Renaming that field breaks this test.
        java.lang.reflect.Field files = StubServer.class.getDeclaredField("files");
        files.setAccessible(true);
        java.util.Collection<byte[]> stored = ((java.util.Map<String, byte[]>) files.get(server)).values();
        // Only the older photo is stored; the deleted one never goes up.
        assertTrue(stored.stream().anyMatch(b -> java.util.Arrays.equals(b, new byte[]{77, 1, 1})));
        assertFalse(stored.stream().anyMatch(b -> java.util.Arrays.equals(b, new byte[]{88, 2, 2})));
    }

    @Test
    public void aCameraAnswerAfterThePhotoScreenWasRecreatedLeavesItUsable() {
        // No camera permission is granted and no photo is taken here.
        PostCarImgActivity photos = open(PostCarImgActivity.class, "orderid", "o102");
        // the camera answers (TakePictureManager's request 0x2101) a screen the system recreated meanwhile
        shadowOf(photos).callOnActivityResult(0x2101, Activity.RESULT_OK, null);
        // After a camera result with no data the grid gains no photo, so commit still reports that
        // no photo was added.
        photos.findViewById(R.id.bt_commit).performClick();
        assertEquals("请上传车辆照片", Screens.lastToast());
    }

    @Test
    public void aRefusedCarPhotoUploadShowsTheMessageAndHidesTheLoader() throws IOException {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        PostCarImgActivity photos = open(PostCarImgActivity.class, "orderid", "o102");
        RecyclerView grid = photos.findViewById(R.id.recyclerview_photo);
        // An empty photo makes the server refuse the upload with a message.
        HomeJobsTest.snap(photos, grid.getChildAt(0), new byte[0]);
        Screens.waitFor(() -> grid.getChildCount() == 2);
        photos.findViewById(R.id.bt_commit).performClick();
        Screens.waitFor(() -> "未收到文件".equals(Screens.lastToast()));
        // The screen stays open, and the loading dialog is either absent or dismissed.
        assertFalse(photos.isFinishing());
        Dialog loader = ShadowDialog.getLatestDialog();
        assertTrue(loader == null || !loader.isShowing());
    }
}
