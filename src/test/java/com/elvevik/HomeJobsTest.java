/*
 * Covers MainActivity and the services around it against the stub server: the dashboard, listening
 * on and off with inspection photos, denied permissions and the face match. It also covers the
 * push socket with its offers and reconnects, location reporting, resuming a running order and the
 * working-state guards. seed() resets the server and signs d1 in before each test. The helpers
 * build home once its score has loaded, post JSON straight to the server to set up state, and
 * answer camera intents with chosen bytes. Server-side effects such as socket replies, uploads and
 * the driver record are read back through StubServer.
 */
package com.elvevik;

import static com.elvevik.Screens.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.elvevik.activity.*;
import com.elvevik.broadcast.AlarmReceiver;
import com.elvevik.im.MyWebSocketClientService;
import com.elvevik.service.SendAdreeService;
import com.elvevik.util.AppPrefs2;
import com.elvevik.util.GuizeRepository;
import com.elvevik.widgets.ConfirmDialog;
import com.yanzhenjie.permission.bridge.BridgeActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * Every permission the listening path asks for; tests that must reach listening grant all of
     * them first.
     */
    private static final String[] LISTEN_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void seed() throws IOException {
        server = Screens.server();
        server.reset();
        Screens.signIn("13800000001");
    }

    private MainActivity home() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The score text appearing marks that the dashboard data has arrived; tests read figures
        // only after that.
        Screens.waitFor(() -> text(home, R.id.tv_fenshu).length() > 0);
        return home;
    }

    /** A request of the signed-in driver straight to the server (setting up server state). */
    static String api(String path, String json) throws IOException {
        // Unlike DrivingJobsTest.api, this sends a JSON body to a fixed local address, so paths
        // start with a slash. It returns the raw reply, which tests search for 200.
        Request request = new Request.Builder().url("http://127.0.0.1:18080" + path).header("Authorization", AppPrefs2.INSTANCE.getToken())
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    private static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        Screens.waitFor(() -> true);
        // Returns the activity the click started, or null if none was recorded.
        return shadowOf(a).getNextStartedActivity();
    }

    private static void confirmDialog() {
        // Presses OK on whichever dialog was shown last, without checking its text.
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.tv_dialog_ok).performClick();
    }

    /** Answers the camera intent the screen started with the given picture bytes. */
    static void snap(Activity a, View tile, byte[] picture) throws IOException {
        try { // FileProvider caches its roots in a static map: drop the previous test's temporary folders
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        tile.performClick();
        // The screen must have asked for a capture with an output Uri. The bytes are written under
        // the Uri's last path segment in the external pictures folder, or in the cache folder when
        // that folder is null.
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File dir = a.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File file = new File(dir == null ? a.getCacheDir() : dir, out.getLastPathSegment());
        try (FileOutputStream o = new FileOutputStream(file)) {
            o.write(picture);
        }
        // RESULT_OK with no data, as returned when the picture goes to EXTRA_OUTPUT.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
    }

    @Test
    public void dashboardShowsFiguresNoticesAndOpensItsEntries() {
        // A published version with notes must bring up a dialog showing them; package installs are
        // allowed first.
        server.publishVersion("2", "B", "修复已知问题", new byte[]{1});
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        MainActivity home = home();
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("修复已知问题"));
        // Two notices are listed; the score, the day's order count, tv_tingdan_time and parameter
        // 43 come from the seeded server, and the weather label stays hidden.
        Screens.waitFor(() -> ((RecyclerView) home.findViewById(R.id.recycler_gonggao)).getAdapter().getItemCount() == 2);
        assertEquals("98.0", text(home, R.id.tv_fenshu));
        assertEquals("1", text(home, R.id.tv_day_order));
        assertTrue(text(home, R.id.tv_tingdan_time), text(home, R.id.tv_tingdan_time).length() > 0);
        assertEquals("60", AppPrefs2.INSTANCE.getParam43());
        assertEquals(View.GONE, home.findViewById(R.id.tv_elietianqi).getVisibility());
        List<String> shown = Screens.texts(home.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("春节期间服务安排"));

        // Each pair holds a clickable view and the screen it must start; if nothing starts,
        // assertNotNull names the expected class.
        Object[][] entries = {{R.id.bt_quanxianjiance, QuanxianjianceActivity.class}, {R.id.bt_gongzuozheng, GongzuoZhengActivity.class},
                {R.id.rl_fjzy, NewFujinZhanyouActivity.class}, {R.id.iv_personal, MeActivity.class},
                {R.id.rl_benyue, ShouRuBaobiaoActivity.class}, {R.id.rl_dayorder, OrderAdminActivity.class},
                {R.id.rl_pingjia, PingJiaActivity.class}, {R.id.iv_main_share, MainShareActivity.class},
                {R.id.rl_tingdanTime, TingdanReportActivity.class}, {R.id.bt_xiaoxi, WebViewActivity.class}};
        for (Object[] e : entries) {
            Intent started = click(home, (Integer) e[0]);
            assertNotNull(e[1].toString(), started);
            assertEquals(((Class<?>) e[1]).getName(), started.getComponent().getClassName());
        }
        RecyclerView notices = home.findViewById(R.id.recycler_gonggao);
        // Tapping the first notice opens its content screen with that notice's title and body.
        notices.getChildAt(0).performClick();
        GonggaoContentActivity notice = Screens.next(home, GonggaoContentActivity.class);
        assertEquals("春节期间服务安排", text(notice, R.id.tv_gonggao_title));
        assertTrue(text(notice, R.id.tv_gonggao_content).startsWith("春节期间订单较多"));

        // pull to refresh asks for the figures and parameters again
        ((TextView) home.findViewById(R.id.tv_day_order)).setText("");
        AppPrefs2.INSTANCE.setParam43("");
        ((com.scwang.smart.refresh.layout.SmartRefreshLayout) home.findViewById(R.id.refreshLayout)).autoRefresh();
        // The cleared text and parameter come back only if the refresh fetched both again.
        Screens.waitFor(() -> text(home, R.id.tv_day_order).equals("1") && "60".equals(AppPrefs2.INSTANCE.getParam43()));
    }

    @Test
    public void startListeningTakesInspectionPhotosThenStopListening() throws IOException {
        shadowOf(app).grantPermissions(LISTEN_PERMISSIONS);
        // Fetches the face token only if no earlier test stored one, then waits until it is saved.
        if (AppPrefs2.INSTANCE.getBaiduFaceToken() == null || AppPrefs2.INSTANCE.getBaiduFaceToken().isEmpty()) {
            GuizeRepository.INSTANCE.requestFaceToken();
            Screens.waitFor(() -> AppPrefs2.INSTANCE.getBaiduFaceToken() != null && !AppPrefs2.INSTANCE.getBaiduFaceToken().isEmpty());
        }
        MainActivity home = home();
        home.findViewById(R.id.ll_kaishitingdan).performClick();
        Intent[] asked = new Intent[1];
        // Peeks first so the wait never pulls an empty entry; the captured intent both builds the
        // photo screen and answers home's request.
        Screens.waitFor(() -> (asked[0] = shadowOf(home).peekNextStartedActivityForResult() == null ? null
                : shadowOf(home).getNextStartedActivityForResult().intent) != null);
        assertEquals(PostJobPhotoActivity.class.getName(), asked[0].getComponent().getClassName());

        PostJobPhotoActivity photos = Robolectric.buildActivity(PostJobPhotoActivity.class, asked[0]).setup().get();
        photos.findViewById(R.id.bt_commit).performClick();
        // Committing without photos only shows the toast.
        assertEquals("请上传工作照", Screens.lastToast());
        byte[] face = server.fileBytes("d1-photo.png");
        // The front photo is d1's own picture from the server, so it passes; the back photo's
        // bytes are arbitrary.
        snap(photos, photos.findViewById(R.id.rl_zheng), face);
        snap(photos, photos.findViewById(R.id.rl_fan), new byte[]{1, 2, 3});
        photos.findViewById(R.id.bt_commit).performClick();
        Screens.waitFor(photos::isFinishing);
        // The photo screen closes with code 2, which home receives with its result intent before
        // it switches to listening.
        assertEquals(2, shadowOf(photos).getResultCode());
        shadowOf(home).receiveResult(asked[0], 2, shadowOf(photos).getResultIntent());
        Screens.waitFor(() -> text(home, R.id.tv_isTingdan).equals("听单中"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_tingzhi).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.diffuseView).getVisibility());

        // Stopping needs the confirm; afterwards the start button is back and the diffuse view is
        // gone.
        home.findViewById(R.id.ll_tingzhi).performClick();
        confirmDialog();
        Screens.waitFor(() -> text(home, R.id.tv_isTingdan).equals("休息中"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_kaishitingdan).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.diffuseView).getVisibility());
        // listening again the same day: the photos are on file ("Y"), so listening starts at once
        home.findViewById(R.id.ll_kaishitingdan).performClick();
        Screens.waitFor(() -> text(home, R.id.tv_isTingdan).equals("听单中"));
        assertNull(shadowOf(home).getNextStartedActivityForResult());
    }

    @Test
    public void deniedPermissionsHideTheLoaderAndOfferTheAppSettings() {
        MainActivity home = home();
        home.findViewById(R.id.ll_kaishitingdan).performClick();
        // Nothing is granted here: the loader shows and BridgeActivity requests permissions,
        // including RECORD_AUDIO.
        assertTrue(home.mLoadingDialog.isShowing());
        BridgeActivity bridge = Screens.next(home, BridgeActivity.class);
        ShadowActivity.PermissionsRequest asked = shadowOf(bridge).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.RECORD_AUDIO));
        // Every permission is answered as denied. Home must then hide the loader and show a
        // ConfirmDialog naming what is missing. Its OK opens the app details settings for this
        // package, and home stays resting.
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        bridge.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        assertFalse(home.mLoadingDialog.isShowing());
        assertTrue(Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("请先开启录音权限，定位权限，存储权限，拨打电话权限,再听单"));
        confirmDialog();
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertEquals("休息中", text(home, R.id.tv_isTingdan));
    }

    @Test
    public void faceOfSomeoneElseIsRefusedUnlessTheAdminSkipsTheMatch() throws IOException {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        if (AppPrefs2.INSTANCE.getBaiduFaceToken() == null || AppPrefs2.INSTANCE.getBaiduFaceToken().isEmpty()) {
            GuizeRepository.INSTANCE.requestFaceToken();
            Screens.waitFor(() -> AppPrefs2.INSTANCE.getBaiduFaceToken() != null && !AppPrefs2.INSTANCE.getBaiduFaceToken().isEmpty());
        }
        PostJobPhotoActivity photos = Robolectric.buildActivity(PostJobPhotoActivity.class).setup().get();
        // These bytes do not match d1's face, so commit shows the refusal toast, keeps the screen
        // open and uploads nothing.
        snap(photos, photos.findViewById(R.id.rl_zheng), new byte[]{9, 9, 9});
        snap(photos, photos.findViewById(R.id.rl_fan), new byte[]{1, 2, 3});
        photos.findViewById(R.id.bt_commit).performClick();
        Screens.waitFor(() -> "系统识别非本人操作".equals(Screens.lastToast()));
        assertFalse(photos.isFinishing());
        assertTrue(server.uploads().isEmpty());
        // the admin parameter 61 "B" skips the face match: both photos go up as they are
        AppPrefs2.INSTANCE.setAdminParams(new com.google.gson.Gson().fromJson("{\"paraname61\":\"B\"}", com.elvevik.data.procotol.AdminParamsResp.class));
        photos.findViewById(R.id.bt_commit).performClick();
        Screens.waitFor(photos::isFinishing);
        assertEquals(2, shadowOf(photos).getResultCode());
        // Two uploads in order, front then back, each byte for byte as snapped.
        assertEquals(2, server.uploads().size());
        assertArrayEquals(new byte[]{9, 9, 9}, server.fileBytes(server.uploads().get(0)));
        assertArrayEquals(new byte[]{1, 2, 3}, server.fileBytes(server.uploads().get(1)));
    }

    @Test
    public void pushChannelOpensTheGrabScreenClosesItOnRecallAndRedrawsHome() throws IOException {
        // The service is created and started by hand and its wake lock kept. Any bindService for
        // its component is routed to this instance's binder.
        MyWebSocketClientService service = Robolectric.buildService(MyWebSocketClientService.class).create().startCommand(0, 1).get();
        android.os.PowerManager.WakeLock awake = org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyWebSocketClientService.class),
                service.onBind(new Intent(app, MyWebSocketClientService.class)));
        Screens.waitFor(() -> server.isConnected("d1"));
        shadowOf(app).grantPermissions(LISTEN_PERMISSIONS);
        MainActivity home = home();
        // Walks the started services until it reaches the push service; bound ends null if it was
        // never started.
        Intent bound = shadowOf(app).getNextStartedService();
        while (bound != null && !bound.getComponent().getClassName().equals(MyWebSocketClientService.class.getName())) {
            bound = shadowOf(app).getNextStartedService();
        }
        assertNotNull("the push service is started", bound);
        // the driver listens: the server offers o101 over the socket
        assertTrue(api("/listenwater/listennumber", "{}").contains("200"));
        QiangDanActivity grab = Screens.next(home, QiangDanActivity.class);
        assertEquals("西湖文化广场", text(grab, R.id.tv_qidian));
        Screens.waitFor(() -> server.socketReplies().size() == 1);
        assertTrue(server.socketReplies().get(0), server.socketReplies().get(0).contains("\"orderid\":\"o101\""));
        assertEquals("o101", AppPrefs2.INSTANCE.getOrderId());

        // A recall closes the grab screen; the service sends a second reply with msgcode 26 and
        // clears the stored id.
        assertTrue(server.recallOrder("o101"));
        Screens.waitFor(grab::isFinishing);
        Screens.waitFor(() -> server.socketReplies().size() == 2);
        assertTrue(server.socketReplies().get(1).contains("\"msgcode\":\"26\""));
        assertEquals("", AppPrefs2.INSTANCE.getOrderId());
        // a new offer that the customer cancels (25) closes its screen too
        shadowOf(home).clearNextStartedActivities();
        String id = server.addOrder("{\"orderSource\":\"A\",\"appointmentPlace\":\"武林广场\",\"apX\":\"30.2755\",\"apY\":\"120.1620\",\"destination\":\"杭州东站\"}");
        QiangDanActivity offered = Screens.next(home, QiangDanActivity.class);
        Screens.waitFor(() -> server.socketReplies().size() == 3);
        assertEquals(id, AppPrefs2.INSTANCE.getOrderId());
        // A customer cancel behaves like the recall, but the reply carries msgcode 25.
        assertTrue(server.cancelOrderByCustomer(id));
        Screens.waitFor(offered::isFinishing);
        Screens.waitFor(() -> server.socketReplies().size() == 4);
        assertTrue(server.socketReplies().get(3).contains("\"msgcode\":\"25\""));
        assertEquals("", AppPrefs2.INSTANCE.getOrderId());

        assertEquals("听单中", text(home, R.id.tv_isTingdan));
        assertTrue(api("/listenwater/stoplisten", "{}").contains("200")); // stopped from the server side
        Screens.waitFor(() -> text(home, R.id.tv_isTingdan).equals("休息中"));
        // the connection drops: the heartbeat finds it closed and connects again
        server.dropPush("d1");
        Screens.waitFor(() -> !server.isConnected("d1"));
        Screens.waitFor(() -> server.isConnected("d1"));
        // The wake lock stays held through the reconnect.
        assertTrue(awake.isHeld());
        // stopped: the wake lock is let go and the heartbeat builds no new connection
        service.onDestroy();
        assertFalse(awake.isHeld());
        Screens.waitFor(() -> !server.isConnected("d1"));
        // Advances the main looper 11 s and lets 1.5 s of real time pass, so a heartbeat scheduled
        // in that span would have run; the server must still see no connection.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(11));
        try {
            Thread.sleep(1500);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        assertFalse(server.isConnected("d1"));
    }

    @Test
    public void aPushServiceRestartedWithoutTheHomeScreenStillAcknowledgesTheOffer() throws IOException {
        // Listening starts on the server before the service exists, and no MainActivity is built;
        // the service must still connect and acknowledge o101.
        assertTrue(api("/listenwater/listennumber", "{}").contains("200"));
        MyWebSocketClientService service = Robolectric.buildService(MyWebSocketClientService.class).create().startCommand(0, 1).get();
        Screens.waitFor(() -> server.socketReplies().size() == 1);
        assertTrue(server.socketReplies().get(0), server.socketReplies().get(0).contains("\"orderid\":\"o101\""));
        service.onDestroy();
    }

    @Test
    public void locationFixesAreStoredShownAndReported() {
        MainActivity home = home();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The simulated fix must reach AppPrefs2 exactly, together with a looked-up address. It
        // must then show on home and reach the server's driver record.
        ServiceController<SendAdreeService> located = Robolectric.buildService(SendAdreeService.class).create().startCommand(0, 1);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.2741);
        fix.setLongitude(120.1551);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        Screens.waitFor(() -> AppPrefs2.INSTANCE.getLatitude() == 30.2741);
        assertEquals(120.1551, AppPrefs2.INSTANCE.getLongitude(), 1e-6);
        String address = AppPrefs2.INSTANCE.getAddress();
        assertTrue(address, address != null && address.startsWith("浙江省杭州市"));
        Screens.waitFor(() -> text(home, R.id.tv_adress).equals(address));
        Screens.waitFor(() -> server.driver("d1").contains("\"x\":\"30.2741\""));
        // While the service runs, an alarm aimed at AlarmReceiver is scheduled; destroying the
        // service leaves none.
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        PendingIntent restart = shadowOf(alarms).peekNextScheduledAlarm().operation;
        assertEquals(AlarmReceiver.class.getName(), shadowOf(restart).getSavedIntent().getComponent().getClassName());
        located.destroy();
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    @Test
    public void waitingOrderResumesOnTheScreenItsStateNames() throws IOException {
        // o103 taken and the driver arrived at the customer; the push channel says state E
        assertTrue(api("/order/receiving", "{\"id\":\"o103\",\"orderCc\":\"C\",\"serviceId\":\"d1\"}").contains("200"));
        assertTrue(api("/order/receiving", "{\"id\":\"o103\",\"orderCc\":\"E\",\"serviceId\":\"d1\"}").contains("200"));
        // With the id stored, starting the push service must lead home to WaitCustomerActivity
        // showing o103's pickup place, with the full order kept in AppPrefs2.
        AppPrefs2.INSTANCE.setOrderId("o103");
        MainActivity home = home();
        MyWebSocketClientService service = Robolectric.buildService(MyWebSocketClientService.class).create().startCommand(0, 1).get();
        WaitCustomerActivity waiting = Screens.next(home, WaitCustomerActivity.class);
        service.onDestroy();
        assertEquals("黄龙体育中心", text(waiting, R.id.tv_qidian));
        assertEquals("o103", AppPrefs2.INSTANCE.getOrder().getId());
    }

    @Test
    public void createOrderEntryAndBackKeyFollowTheWorkingState() {
        MainActivity home = home();
        // While resting, creating an order and the first back press only show toasts, and home
        // stays open.
        home.findViewById(R.id.ll_chuangdan).performClick();
        assertEquals("请先上线听单", Screens.lastToast());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", Screens.lastToast());
        assertFalse(home.isFinishing());

        // State E blocks both creating an order and quitting, each with its own toast.
        home.setWorkingState("E");
        home.findViewById(R.id.ll_chuangdan).performClick();
        assertEquals("正在服务中，请先结束服务", Screens.lastToast());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("听单中,请勿退出", Screens.lastToast());

        // In state A, creating an order asks for confirmation and then starts
        // AddOrderChoseActivity.
        home.setWorkingState("A");
        home.findViewById(R.id.ll_chuangdan).performClick();
        confirmDialog();
        assertEquals(AddOrderChoseActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noticeRulesBadgeAndSelfCheckPagesShowTheirContent() {
        // Each page is built on its own; the badge shows the driver's name and number from the
        // server.
        ElietianqiGuizeActivity rules = Robolectric.buildActivity(ElietianqiGuizeActivity.class).setup().get();
        assertTrue(Screens.texts(rules.getWindow().getDecorView()).contains("恶劣天气加价规则"));
        GongzuoZhengActivity badge = Robolectric.buildActivity(GongzuoZhengActivity.class).setup().get();
        assertEquals("张建国", text(badge, R.id.tv_driver_name));
        assertEquals("HZ1001", text(badge, R.id.tv_driver_bianhao));

        // Location granted and camera denied: the self-check page must report camera as off but
        // not location, and show its section labels.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        QuanxianjianceActivity check = Robolectric.buildActivity(QuanxianjianceActivity.class).setup().get();
        Screens.waitFor(() -> Screens.texts(check.getWindow().getDecorView()).contains("相机权限未开启"));
        List<String> shown = Screens.texts(check.getWindow().getDecorView());
        assertFalse(shown.toString(), shown.contains("定位权限未开启"));
        assertTrue(shown.toString(), shown.contains("定位与传感器") && shown.contains("系统设置"));
    }
}
