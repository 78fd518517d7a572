/*
 * Checks the fare arithmetic of StartDriverActivity with fixed fee rules and weather settings
 * stored in AppPrefs2. Distances are injected straight into onReportMileage and fence changes are
 * sent as broadcasts, with no GPS involved. screen() makes an order in G and opens it, and
 * report() waits until the server holds each fare before the next report is sent. The id field
 * holds the order that screen() made last.
 */
package com.elvevik;

import static com.elvevik.DrivingJobsTest.field;
import static com.elvevik.DrivingJobsTest.open;
import static com.elvevik.DrivingJobsTest.order;
import static com.elvevik.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import com.amap.api.track.query.model.DistanceResponse;
import com.elvevik.activity.StartDriverActivity;
import com.elvevik.data.procotol.AdminParamsResp;
import com.elvevik.data.procotol.AllJfguizeResp;
import com.elvevik.util.AppPrefs2;
import com.elvevik.widgets.WaitDialog;
import com.google.gson.Gson;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 10: the trip fare (mileage and hourly types, fence steps, remote fee, weather) and the halfway waiting fee. */
@RunWith(RobolectricTestRunner.class)
public class FareRulesTest {
    private String id;
    private static final String ALL_DAY = "'startingtime':'00:00','terminatiotime':'23:59',";

    @Before
    public void setUp() throws IOException {
        DrivingJobsTest.prepare();
        // Mileage rule: 38 up to 10 km, then 20 per started 5 km. Outside the fence each km costs
        // 3 plus a remote fee of 5; inside, past 30 km, a flat 30 is added.
        String mileage = "{" + ALL_DAY + "'mileage':'10','mileagecost':'38','addmileage':'5','addfees':'20','addfeesFence':'3',"
                + "'returnKm':'30','returnFee':'30','remotefeeFlag':'A','remotefeeFence':'5'}";
        // 35 up to 10 km, then 2 per 0.5 km, and a remote fee of 25 percent.
        String proportional = "{" + ALL_DAY + "'mileage':'10','mileagecost':'35','addmileage':'0.5','addfees':'2',"
                + "'returnKm':'30','remotefeeFlag':'B','remotefeePre':'25'}";
        // Hourly rule: 99 to start and 60 for each started hour after the first.
        String hourly = "{" + ALL_DAY + "'mileagecost':'99','addfeesFence':'3','perhourFee':'60','remotefeeFence':'5'}";
        String json = "{'normalModel':{'lista':[" + mileage + "],'listb':[" + proportional + "]},'timeModel':{'lista':["
                + hourly + "],'listb':[]},'vipModel':{'lista':[],'listb':[]}}";
        AppPrefs2.INSTANCE.setAllJifeiRule(new Gson().fromJson(json.replace('\'', '"'), AllJfguizeResp.class));
        weather("B", "A", "0");
    }

    /**
     * As the tests show: A/A/10 adds 10 to the start price, and A/B/1.5 multiplies it, turning 99
     * into 148.5.
     */
    private static void weather(String on, String type, String value) {
        AppPrefs2.INSTANCE.setElieTianqiData(new Gson().fromJson(
                "{\"paraname10\":\"" + on + "\",\"paraname51\":\"" + type + "\",\"paraname31\":\"" + value + "\"}", AdminParamsResp.class));
    }

    private static String ago(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - millis));
    }

    /** A started order reopened on the service screen (not yet restored, so only these reports arrive). */
    private StartDriverActivity screen(String source, String type, String fence, String more) throws Exception {
        id = order(source, type, fence, more, "G");
        // Opened in state C although the order is in G, so only the injected reports change the
        // fare.
        StartDriverActivity s = open(StartDriverActivity.class, id, "C");
        Screens.waitFor(() -> text(s, R.id.tv_xingshi_time).endsWith("分钟"));
        return s;
    }

    /** A track distance report; returns the fare shown, once it has also reached the server. */
    private String report(StartDriverActivity s, double metres) {
        // Reads the fare the report produced and waits for the same figure as the server's
        // totalAmount, so reports never overlap.
        s.onReportMileage(new DistanceResponse(0, "成功", metres));
        String fare = text(s, R.id.tv_driver_money).trim();
        Screens.waitFor(() -> ("￥" + field(id, "totalAmount")).equals(fare));
        return fare;
    }

    private static void fence(int event) {
        // Idling the main looper delivers the broadcast before the next report. The tests send 1
        // before reports billed inside the fence and 2 before those billed outside.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.location.apis.geofencedemo.broadcast")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra("event", event));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mileageFareCountsStepsRemoteFeeAndWeather() throws Exception {
        StartDriverActivity s = screen("A", "A", "B", "");
        // 12.3 km is 2.3 km past 10, one started step: 58. 31 km is 21 km past 10, five steps
        // (100) plus the flat 30: 168.
        assertEquals("start price within 10 km", "￥38.0", report(s, 8000));
        assertEquals("one started 5 km step", "￥58.0", report(s, 12300));
        assertEquals("five steps and the flat remote fee past 30 km", "￥168.0", report(s, 31000));
        // last, so that its upload (the same figures again) cannot overtake a longer one
        assertEquals("a shorter report is ignored", "￥168.0", report(s, 5000));
        assertEquals("已行驶31.0公里", text(s, R.id.tv_xsjl));
        assertEquals("31.0", field(id, "actualMileage"));

        weather("A", "A", "10");
        StartDriverActivity h = screen("H", "A", "B", "");
        assertEquals("bad weather adds 10 to the start price", "￥45.0", text(h, R.id.tv_driver_money));
        // 25 km past 10 at 2 per 0.5 km adds 100; 45 + 100 = 145, and 145 plus 25 percent is
        // 181.25.
        assertEquals("steps under 1 km bill by the km; remote fee 25% of the fare", "￥181.25", report(h, 35000));
    }

    @Test
    public void hourlyFareAndFenceStepsOfBothTypes() throws Exception {
        weather("A", "B", "1.5");
        StartDriverActivity s = screen("A", "B", "B", ",'servicestarttime':'" + ago(9_000_000) + "'");
        // 2.5 hours: 99 × 1.5 = 148.5, plus 2 × 60 = 268.5.
        assertEquals("start ×1.5, then two started hours beyond the first", "￥268.5", report(s, 5000));

        weather("B", "A", "0");
        AppPrefs2.INSTANCE.setPoints("[{\"lon\":120.10,\"lat\":30.20},{\"lon\":120.30,\"lat\":30.20},{\"lon\":120.30,\"lat\":30.35}]");
        StartDriverActivity f = screen("A", "B", "A", ",'servicestarttime':'" + ago(1_800_000) + "'");
        fence(1);
        assertEquals("￥99.0", report(f, 6000));
        fence(2);
        // Leaving at 6 km and reporting 9.4 km gives 3.4 km outside, which is 4 started km at 3:
        // 99 + 5 + 12 = 116.
        assertEquals("outside: start, remote fee, 4 started km at 3", "￥116.0", report(f, 9400));

        StartDriverActivity g = screen("A", "B", "A", ",'servicestarttime':'" + ago(5_400_000) + "'");
        fence(1);
        assertEquals("￥159.0", report(g, 6000));
        fence(2);
        assertEquals("the hours frozen at the fence", "￥176.0", report(g, 9400));

        StartDriverActivity m = screen("A", "A", "A", "");
        fence(1);
        // 2.3 km past 10 is three started km at 20: 38 + 60 = 98. Outside, 20 − 12.3 = 7.7 km
        // rounds up to 8, giving 24 + 5 = 127.
        assertEquals("three started km at 20", "￥98.0", report(m, 12300));
        fence(2);
        assertEquals("7.7 km outside at 3, remote fee 5", "￥127.0", report(m, 20000));
    }

    @Test
    public void halfwayWaitFeeBillsStartedMinutesThenEachMinuteTimesTheWeatherFactor() throws Exception {
        weather("A", "B", "2");
        String halfways = ",'tDjHalfways':[{'begintime':'" + ago(600_000) + "','endtime':'" + ago(300_000) + "'},{'begintime':'"
                + ago(50_000) + "','endtime':''}]";
        StartDriverActivity s = open(StartDriverActivity.class, order("A", "A", "B", halfways, "G", "F"), "F");
        WaitDialog w = DrivingJobsTest.waitDialog();
        // One closed 5-minute wait plus 50 s of an open one makes 6 started minutes. After the
        // next minute the cost must read 8.00, that minute billed at 1 × the factor 2.
        assertEquals("6 started minutes at 1", "6.0 元", w.getCostView().getText().toString());
        Screens.waitFor(() -> w.getCostView().getText().toString().equals("8.00 元"));
    }
}
