/*
 * Drives the order-serving screens under Robolectric against the stub server from Screens. Each
 * test creates an order for d1 with order(), which posts state letters to order/receiving, and
 * opens StartDriverActivity or DingzhiStartDriverActivity with open(). It feeds GPS fixes with
 * at() and checks both the views and the server's copy of the order through field(). prepare()
 * must run first: it resets the server, signs d1 in and waits for the fee rules. FareRulesTest
 * reuses prepare() and the static helpers, and the static last links consecutive order() calls so
 * that each new order cancels the one before it.
 */
package com.elvevik;

import static com.elvevik.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.amap.api.services.core.LatLonPoint;
import com.elvevik.activity.ChoseAddressActivity;
import com.elvevik.activity.DingzhiStartDriverActivity;
import com.elvevik.activity.PostCarImgActivity;
import com.elvevik.activity.QueDingMoneyActivity;
import com.elvevik.activity.StartDriverActivity;
import com.elvevik.data.procotol.XgmddData;
import com.elvevik.service.RecordingService;
import com.elvevik.util.AppMetaData;
import com.elvevik.util.AppPrefs2;
import com.elvevik.util.DialogManager;
import com.elvevik.util.GuizeRepository;
import com.elvevik.widgets.ConfirmDialog;
import com.elvevik.widgets.WaitDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

/** Issue 10: serving an order (service screen, start, live fare, waiting, fence, end), the custom order, trip audio. */
@RunWith(RobolectricTestRunner.class)
public class DrivingJobsTest {
    /**
     * Written with single quotes, which order() swaps for double quotes after formatting. The four
     * %s take the source, driving type, fence flag and extra fields. The last one is appended
     * inside the closing brace, so it must be empty or begin with a comma.
     */
    private static final String ORDER = "{'orderSource':'%s','typedriving':'%s','electronicFence':'%s','custId':'c1',"
            + "'customerName':'陈先生','customerTel':'13900000001','appointmentPlace':'西湖文化广场','apX':'30.2780',"
            + "'apY':'120.1640','destination':'杭州东站','destinationX':'30.2906','destinationY':'120.2130','cooperationpoint':'A'%s}";

    /**
     * Id of the order that order() made last, or null after prepare(); the next order() cancels it
     * through order/driverCancel.
     */
    private static String last;

    @Before
    public void setUp() throws IOException {
        prepare();
    }

    /** Seed state, d1 signed in, the fee and waiting rules fetched as the app does, location allowed. */
    static void prepare() throws IOException {
        Screens.server().reset();
        // Cleared together with the server reset, so the first order() of a test cancels nothing
        // left over from an earlier test.
        last = null;
        Screens.signIn("13800000001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO);
        GuizeRepository.INSTANCE.refreshAll();
        // The fare screens and FareRulesTest read these values, so no test may start before both
        // the rules and the cost list are stored in AppPrefs2.
        Screens.waitFor(() -> AppPrefs2.INSTANCE.getAllJifeiRule() != null && !AppPrefs2.INSTANCE.getCost().isEmpty());
    }

    /** A customer order given to d1 (accepted, then moved through the given letters); returns its id. */
    static String order(String source, String type, String fence, String more, String... letters) throws Exception {
        if (last != null) api("order/driverCancel", "id", last);
        // The quote swap runs over the whole formatted string, so the extra fields may use single
        // quotes too.
        String id = last = Screens.server().addOrder(String.format(ORDER, source, type, fence, more).replace('\'', '"'));
        // A fresh second for the service start time (kept to the second), so no earlier track point falls in the trip.
        if (letters.length > 0) Thread.sleep(1000 - System.currentTimeMillis() % 1000);
        // The driver always accepts with C first and then applies each given letter in turn:
        // split("") breaks the joined string into single letters. order(..., "G", "F") therefore
        // posts C, G and F, and no letters posts only C. Every step must answer code 200,
        // otherwise the test fails with the reply as its message.
        for (String l : ("C" + String.join("", letters)).split("")) {
            JsonObject o = api("order/receiving", "id", id, "orderCc", l, "serviceId", "d1");
            assertEquals(o.toString(), 200, o.get("code").getAsInt());
        }
        return id;
    }

    /**
     * Sends kv as form pairs to the SERVER_URL meta-data plus path, with the current token in the
     * Authorization header, and parses the reply as a JSON object. kv must alternate keys and
     * values; an odd count reads past its end and throws.
     */
    static JsonObject api(String path, String... kv) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) form.add(kv[i], kv[i + 1]);
        Request request = new Request.Builder().url(AppMetaData.INSTANCE.readMetaData("SERVER_URL") + path)
                .header("Authorization", AppPrefs2.INSTANCE.getToken()).post(form.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JsonParser().parse(response.body().string()).getAsJsonObject();
        }
    }

    /** Opens a service screen as MainActivity does: the order JSON and its service state. */
    static <T extends Activity> T open(Class<T> screen, String id, String state) {
        // The order JSON is read from the stub server at call time, so it already carries the
        // states order() applied. setup() takes the activity through create, start and resume.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("order", Screens.server().order(id)).putExtra("state", state);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Reads the server's copy, not the screen. A missing key gives an empty string, so waitFor
     * conditions can compare before the field exists.
     */
    static String field(String id, String key) {
        JsonObject o = new JsonParser().parse(Screens.server().order(id)).getAsJsonObject();
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    static void at(double lat, double lon) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // A 5 m fix stamped with the current wall time and elapsed realtime, so it counts as
        // fresh; the shadow LocationManager hands it to the registered listeners.
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(l);
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Answers the confirm dialog that is up, checking its question. */
    static void confirm(String question) {
        ConfirmDialog d = DialogManager.INSTANCE.currentLoadingDialog();
        assertTrue(d.isShowing());
        assertEquals(question, ((TextView) d.findViewById(R.id.tv_dialog_title)).getText().toString());
        d.findViewById(R.id.tv_dialog_ok).performClick();
    }

    /** Drags the slide bar's handle to its right end and lets go. */
    static void slide(View bar) {
        // The handle is taken to be the bar's last child. The gesture starts at the handle's
        // centre and moves right in ten steps of a tenth of the bar width, 10 ms apart. It lets go
        // a full bar width to the right at 120 ms, which is past the right edge wherever the
        // handle starts.
        View handle = ((ViewGroup) bar).getChildAt(((ViewGroup) bar).getChildCount() - 1);
        float x = handle.getLeft() + handle.getWidth() / 2f, y = handle.getTop() + handle.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + bar.getWidth() * i / 10f, y, 0));
        }
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + bar.getWidth(), y, 0));
    }

    static Intent nextStarted(Activity from) {
        // A one-element array is used because the lambda cannot assign a local; the wait polls
        // until Robolectric has recorded a start and keeps the intent it removed from the queue.
        Intent[] started = new Intent[1];
        Screens.waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The halfway-wait dialog that shows, if any. */
    static WaitDialog waitDialog() {
        // Only a dialog that is still showing is returned, so a dismissed WaitDialog from earlier
        // gives null.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof WaitDialog && d.isShowing()) return (WaitDialog) d;
        return null;
    }

    static double money(Activity a) {
        return Double.parseDouble(text(a, R.id.tv_driver_money).replace("￥", "").trim());
    }

    static double km(Activity a) {
        // Strips the prefix and unit around the figure, so the StartDriverActivity text for 12.2
        // km parses as 12.2.
        return Double.parseDouble(text(a, R.id.tv_xsjl).replace("已行驶", "").replace("公里", ""));
    }

    @Test
    public void serviceScreenShowsTheOrderRoutesChangesDestinationAndCancels() throws Exception {
        // Source A: the cancel button stays hidden, while the source H order below shows it.
        String other = order("A", "B", "B", "");
        StartDriverActivity a = open(StartDriverActivity.class, other, "C");
        assertEquals("cancel only for sources I and H", View.GONE, a.getTitleBar().getbt_right().getVisibility());

        String id = order("H", "B", "B", "");
        StartDriverActivity s = open(StartDriverActivity.class, id, "C");
        // The route line fills in after the screen opens; its first value is kept to prove that a
        // destination change redraws it.
        Screens.waitFor(() -> !text(s, R.id.tv_luchengAndTime).isEmpty());
        List<String> texts = Screens.texts(s.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(field(id, "orderCode")) && texts.contains("杭州东站(点击可修改)")
                && texts.contains("￥89") && texts.contains("取消订单"));
        String route = text(s, R.id.tv_luchengAndTime);

        // The destination is changed through ChoseAddressActivity for a result. Answering with
        // code 2000 and a serialised XgmddData must update the server and give a new route line.
        s.findViewById(R.id.ll_xgmdd).performClick();
        Intent pick = shadowOf(s).getNextStartedActivityForResult().intent;
        assertEquals(ChoseAddressActivity.class.getName(), pick.getComponent().getClassName());
        XgmddData airport = new XgmddData(new LatLonPoint(30.2295, 120.4344), "萧山国际机场", "萧山区");
        shadowOf(s).receiveResult(pick, 2000, new Intent().putExtra("pointData", airport.toJson()));
        Screens.waitFor(() -> field(id, "destination").equals("萧山国际机场") && !text(s, R.id.tv_luchengAndTime).equals(route));
        assertEquals("30.2295", field(id, "destinationX"));
        assertEquals("萧山国际机场(点击可修改)", text(s, R.id.tv_mdd));

        // Cancelling takes the title bar button and then the positive AlertDialog button;
        // afterwards the server's orderStatus is E.
        s.getTitleBar().getbt_right().performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitFor(s::isFinishing);
        assertEquals("取消订单成功", Screens.lastToast());
        assertEquals("E", field(id, "orderStatus"));
    }

    @Test
    public void startDrivingTakesTheOrderShowsThePanelAndStartsTrackAndRecording() throws Exception {
        // The customer cancels after the screen opened, so pressing start shows a dialog whose
        // cancel button closes the screen.
        String cancelled = order("H", "A", "B", "");
        StartDriverActivity c = open(StartDriverActivity.class, cancelled, "C");
        Screens.server().cancelOrderByCustomer(cancelled);
        c.findViewById(R.id.bt_beginStartDriver).performClick();
        DialogManager.INSTANCE.currentLoadingDialog().getCancelButton().performClick();
        Screens.waitFor(c::isFinishing);

        String id = order("H", "A", "B", "");
        Application app = RuntimeEnvironment.getApplication();
        StartDriverActivity s = open(StartDriverActivity.class, id, "C");
        // The first press only asks about car photos. Accepting opens PostCarImgActivity with the
        // order id and leaves servicestatus at C, so the second press is the one that moves it to
        // G.
        s.findViewById(R.id.bt_beginStartDriver).performClick();
        confirm("是否上传车辆照片?");
        Intent photos = shadowOf(s).getNextStartedActivity();
        assertEquals(PostCarImgActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals(id, photos.getStringExtra("orderid"));
        assertEquals("C", field(id, "servicestatus"));

        s.findViewById(R.id.bt_beginStartDriver).performClick();
        Screens.waitFor(() -> shown(s, R.id.cardView));
        assertEquals("G", field(id, "servicestatus"));
        // Once driving, the waiting and photo entries show and the route map hides.
        assertTrue(shown(s, R.id.ll_waitCar) && shown(s, R.id.ll_postCarImage) && !shown(s, R.id.route_mapView));
        assertEquals(View.GONE, s.getTitleBar().getbt_right().getVisibility());
        assertEquals("B", AppPrefs2.INSTANCE.getElieTianqiData().getParaname10());
        Intent started;
        // Skips any other started services until RecordingService; a notification must also be
        // posted.
        do started = shadowOf(app).getNextStartedService(); while (!started.getComponent().getClassName().equals(RecordingService.class.getName()));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Screens.waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void liveFareFollowsTheTrackDistanceEveryTenSeconds() throws Exception {
        String id = order("H", "A", "B", "", "G");
        at(30.20, 120.16);
        StartDriverActivity s = open(StartDriverActivity.class, id, "G");
        Screens.waitFor(() -> shown(s, R.id.cardView) && text(s, R.id.tv_xsjl).equals("已行驶0.0公里"));
        double start = money(s);
        // Moving 0.11 degrees north is about 12.2 km, at roughly 111 km per degree of latitude.
        // For this fence-B order that adds exactly 18 to the fare, and the same mileage and fare
        // must reach the server.
        at(30.31, 120.16);
        Screens.waitFor(() -> km(s) > 12);
        assertEquals("已行驶12.2公里", text(s, R.id.tv_xsjl));
        assertEquals(start + 18, money(s), 0.001);
        Screens.waitFor(() -> field(id, "actualMileage").equals("12.2"));
        assertEquals(start + 18, Double.parseDouble(field(id, "totalAmount")), 0.001);
    }

    @Test
    public void halfwayWaitingCountsTimeCallsAndEnds() throws Exception {
        String id = order("H", "A", "B", "", "G");
        StartDriverActivity s = open(StartDriverActivity.class, id, "G");
        Screens.waitFor(() -> shown(s, R.id.ll_waitCar));
        // After the confirm, the WaitDialog shows, servicestatus becomes F and the dialog's clock
        // must read under ten seconds.
        s.findViewById(R.id.ll_waitCar).performClick();
        confirm("确认开启中途等候?");
        Screens.waitFor(() -> waitDialog() != null);
        assertEquals("F", field(id, "servicestatus"));
        WaitDialog wait = waitDialog();
        Screens.waitFor(() -> wait.getTimeView().getText().toString().startsWith("00:00:0"));

        wait.getCallButton().performClick();
        assertEquals("虚拟号为空", Screens.lastToast());

        wait.getEndButton().performClick();
        Screens.waitFor(() -> !wait.isShowing());
        assertEquals("M", field(id, "servicestatus"));
    }

    @Test
    public void fenceEnteringAndLeavingSwitchesTheBillingStep() throws Exception {
        // Fence rectangle from longitude 120.10 to 120.30 and latitude 30.20 to 30.35; the order's
        // fence flag is A.
        AppPrefs2.INSTANCE.setPoints("[{\"lon\":120.10,\"lat\":30.20},{\"lon\":120.30,\"lat\":30.20},"
                + "{\"lon\":120.30,\"lat\":30.35},{\"lon\":120.10,\"lat\":30.35}]");
        String id = order("H", "A", "A", "", "G");
        at(30.21, 120.16);
        StartDriverActivity s = open(StartDriverActivity.class, id, "G");
        Screens.waitFor(() -> shown(s, R.id.cardView) && text(s, R.id.tv_xsjl).equals("已行驶0.0公里"));
        double start = money(s);
        at(30.32, 120.16);
        Screens.waitFor(() -> km(s) > 12);
        // At about 12.2 km, base is about 2.2, so the in-fence fare rises by ceil(2.2) × 18 = 54.
        double base = km(s) - 10;
        assertEquals("inside: every started km beyond 10 at 18", start + Math.ceil(base) * 18, money(s), 0.001);
        // Longitude 120.40 lies outside the fence. At this latitude, 0.24 degrees is about 23 km,
        // which takes the total past 30 km. The km driven outside are rounded up and billed at 3
        // each, for example 23.1 km gives 24 × 3 = 72.
        at(30.32, 120.40);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500)); // the fence sees it before the next 10 s report
        Screens.waitFor(() -> km(s) > 30);
        double outside = Math.ceil(km(s) - 10 - base) * 3;
        assertEquals("outside: the fence price per km", start + Math.ceil(base) * 18 + outside, money(s), 0.001);
    }

    @Test
    public void endingTheTripSavesTheFeesAndOpensTheFeeScreen() throws Exception {
        String id = order("H", "A", "B", "", "G");
        Application app = RuntimeEnvironment.getApplication();
        StartDriverActivity s = open(StartDriverActivity.class, id, "G");
        // Waiting for the server's 0.0 mileage makes sure the first upload has finished before the
        // fare is read.
        Screens.waitFor(() -> shown(s, R.id.cardView) && field(id, "actualMileage").equals("0.0"));
        String fare = String.valueOf(money(s));
        // Ending the trip must open the fee screen with the order id, finish this screen, set
        // servicestatus to K, and stop RecordingService. It must also save mileageCost exactly as
        // String.valueOf writes the shown fare.
        slide(s.findViewById(R.id.sdh_slideview));
        confirm("确认代驾服务结束?");
        Intent fee = nextStarted(s);
        assertEquals(QueDingMoneyActivity.class.getName(), fee.getComponent().getClassName());
        assertEquals(id, fee.getStringExtra("orderid"));
        assertTrue(s.isFinishing());
        assertEquals("K", field(id, "servicestatus"));
        assertEquals(fare, field(id, "mileageCost"));
        Intent stopped;
        do stopped = shadowOf(app).getNextStoppedService(); while (!stopped.getComponent().getClassName().equals(RecordingService.class.getName()));

        String cancelled = order("H", "A", "B", "", "G");
        StartDriverActivity c = open(StartDriverActivity.class, cancelled, "G");
        Screens.waitFor(() -> shown(c, R.id.cardView));
        // A customer cancel while driving makes the end fail: once the dialog closes, the screen
        // stays open and servicestatus stays G.
        Screens.server().cancelOrderByCustomer(cancelled);
        slide(c.findViewById(R.id.sdh_slideview));
        confirm("确认代驾服务结束?");
        Screens.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue("fees refused: the trip is not ended", !c.isFinishing() && field(cancelled, "servicestatus").equals("G"));
    }

    @Test
    public void anOrderPaidBeforeTheTripEndsClosesTheServiceScreenAndStopsTheRecording() throws Exception {
        String id = order("H", "A", "B", "", "G");
        Application app = RuntimeEnvironment.getApplication();
        StartDriverActivity s = open(StartDriverActivity.class, id, "G");
        Screens.waitFor(() -> shown(s, R.id.cardView));
        // The order is paid on the server before the trip ends; ending it must still close the
        // screen and stop the recording.
        assertTrue(Screens.server().markScanPaid(id));
        slide(s.findViewById(R.id.sdh_slideview));
        confirm("确认代驾服务结束?");
        Screens.waitFor(s::isFinishing);
        Intent stopped;
        do stopped = shadowOf(app).getNextStoppedService(); while (!stopped.getComponent().getClassName().equals(RecordingService.class.getName()));
    }

    @Test
    public void customOrderStartsCountsTheDistanceAndEnds() throws Exception {
        // A source K order left in C. On DingzhiStartDriverActivity one start press moves it to G
        // and hides the start panel, and the distance shows without the prefix.
        String id = order("K", "A", "B", "");
        at(30.20, 120.16);
        DingzhiStartDriverActivity d = open(DingzhiStartDriverActivity.class, id, "C");
        d.findViewById(R.id.bt_beginStartDriver).performClick();
        Screens.waitFor(() -> shown(d, R.id.cardView) && !shown(d, R.id.rl_startDriver));
        assertEquals("G", field(id, "servicestatus"));
        Screens.waitFor(() -> text(d, R.id.tv_xsjl).equals("0.0公里"));
        at(30.31, 120.16);
        Screens.waitFor(() -> text(d, R.id.tv_xsjl).equals("12.2公里"));

        slide(d.findViewById(R.id.sdh_slideview));
        confirm("确认代驾服务结束?");
        Intent fee = nextStarted(d);
        assertEquals(QueDingMoneyActivity.class.getName(), fee.getComponent().getClassName());
        assertEquals(id, fee.getStringExtra("orderid"));
        assertEquals("K", field(id, "servicestatus"));

        // Reopening the ended order in state M shows the driving card at once, without the start
        // panel.
        DingzhiStartDriverActivity again = open(DingzhiStartDriverActivity.class, id, "M");
        Screens.waitFor(() -> shown(again, R.id.cardView) && !shown(again, R.id.rl_startDriver));
    }

    @Test
    public void tripAudioIsRecordedAsMp3InTheAppFiles() throws Exception {
        // Fills every read completely with a sine wave of amplitude 8000, at 0.2 rad per sample,
        // or about 31 samples per period.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                for (int i = 0; i < sizeInShorts; i++) audioData[offsetInShorts + i] = (short) (8000 * Math.sin(i * 0.2));
                return sizeInShorts;
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        // The wait requires exactly one file in files/recordings, larger than 4000 bytes, before
        // the service is destroyed.
        ServiceController<RecordingService> service = Robolectric.buildService(RecordingService.class).create().startCommand(0, 1);
        File dir = new File(app.getFilesDir(), "recordings");
        Screens.waitFor(() -> dir.listFiles() != null && dir.listFiles().length == 1 && dir.listFiles()[0].length() > 4000);
        service.destroy();
        byte[] mp3 = Files.readAllBytes(dir.listFiles()[0].toPath());
        // A valid start is either an ID3 tag or an MPEG frame sync, which has the first eleven
        // bits set: 0xFF, then the top three bits of the next byte.
        boolean id3 = mp3[0] == 'I' && mp3[1] == 'D' && mp3[2] == '3';
        assertTrue("an MP3 frame or tag", id3 || (mp3[0] & 0xFF) == 0xFF && (mp3[1] & 0xE0) == 0xE0);
    }
}
