/*
 * Exercises the nearby-drivers map, the nearby-teammates map and the driver ranking. Before each
 * test the server is reset, one driver is signed in, and location and call permissions are granted
 * so no screen stops at a prompt. Location is fed through the shadow LocationManager. Markers are
 * found by snippet text and tapped by turning their map position into pixels and dispatching real
 * touch events, so the map's own hit testing picks the marker. Phone calls are checked through the
 * started ACTION_CALL intent, and ranking pages are reached through the pager adapters' fragments.
 */
package com.elvevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polygon;
import com.elvevik.activity.DriverPaihangBangActivity;
import com.elvevik.activity.FujinZhanyouActivity;
import com.elvevik.activity.NewFujinZhanyouActivity;
import com.elvevik.adapter.TabPagerAdapter;
import com.elvevik.util.AppPrefs2;
import com.elvevik.widgets.MarkerInfoDialog;
import com.huayanglaobindriver.R;
import java.lang.reflect.Field;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Issue 16: the nearby-drivers map, the nearby-teammates map and the driver ranking. */
@RunWith(RobolectricTestRunner.class)
public class NearbyJobsTest {
    @Before
    public void signIn() throws Exception {
        Screens.server().reset();
        Screens.signIn("13800000001");
        Application app = RuntimeEnvironment.getApplication();
        // CALL_PHONE is granted as well, so the call buttons start a call instead of asking.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CALL_PHONE);
    }

    /** The device's GPS reports this place. */
    private static void locate(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(5);
        // The fix is stamped with the current time.
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
    }

    private static Marker marker(AMap map, String text) {
        // Markers with no snippet, such as the teammates map's centre marker, are skipped; null
        // means no marker matched.
        for (Marker m : map.getMapScreenMarkers()) if (m.getSnippet() != null && m.getSnippet().contains(text)) return m;
        return null;
    }

    /** A finger tap on a marker's icon. */
    private static void tap(MapView view, Marker m) {
        Point p = view.getMap().getProjection().toScreenLocation(m.getPosition());
        // This moves the touch point from the anchor to the middle of the icon: with anchor V = 1
        // and a 40 px tall icon, y = p.y − 20.
        float x = p.x + m.getIcon().getWidth() * (0.5f - m.getAnchorU()), y = p.y + m.getIcon().getHeight() * (0.5f - m.getAnchorV());
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are the same, and the meta state is 0.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        // Idling the main looper runs the work the touch posted, so its effects show before the
        // next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String called(Activity a) {
        // The first event loop sees no started activity yet, so this polls until the call intent
        // appears.
        Screens.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null); // the permission check runs in the background
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // This returns the dialled URI, such as "tel:" plus the number.
        return call.getDataString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void nearbyDriversMapCountsMarksAndCalls() {
        Screens.server().setDriverState("d3", "G", "E");
        // The fix is placed next to the driver whose state was just set, so that driver falls in
        // range.
        locate(30.2905, 120.2100); // beside d3
        NewFujinZhanyouActivity map = Robolectric.buildActivity(NewFujinZhanyouActivity.class).setup().get();
        MapView view = map.findViewById(R.id.mapView);
        // The counts and the marker load separately, so the test waits for both.
        Screens.waitFor(() -> text(map.getWindow().getDecorView(), R.id.tv_fuwuzhong).equals("服务中(1)")
                && marker(view.getMap(), "王志强") != null);
        assertEquals("空闲中(1)", text(map.getWindow().getDecorView(), R.id.tv_kongxianzhong));
        // The camera centres on the device's own location.
        assertEquals(30.2905, view.getMap().getCameraPosition().target.latitude, 1e-6); // follows the own location

        tap(view, marker(view.getMap(), "王志强"));
        List<String> window = Screens.texts(view);
        assertTrue(window.toString(), window.contains("王志强") && window.contains("13800000003"));
        view.findViewById(R.id.tv_window_phone_call).performClick();
        // The call button in the marker's info window dials the number shown there.
        assertEquals("tel:13800000003", called(map));

        Screens.server().setDriverState("d3", "B", "A");
        // The title bar's right button reloads the drivers.
        map.getTitleBar().getbt_right().performClick(); // 刷新
        Screens.waitFor(() -> text(map.getWindow().getDecorView(), R.id.tv_fuwuzhong).equals("服务中(0)"));
        assertEquals("空闲中(2)", text(map.getWindow().getDecorView(), R.id.tv_kongxianzhong));
        long shown = view.getMap().getMapScreenMarkers().stream().filter(m -> m.getSnippet() != null && m.getSnippet().contains("王志强")).count();
        // After a reload the driver is marked exactly once, so old markers are cleared rather than
        // stacked.
        assertEquals(1, shown);
    }

    @Test
    public void nearbyTeammatesMapShowsAreaTeammatesAndCalls() throws Exception {
        // Four corners of a rectangle are stored as the service area, which the screen draws as a
        // polygon.
        AppPrefs2.instance.setPoints("[{\"lon\":120.10,\"lat\":30.20},{\"lon\":120.30,\"lat\":30.20},{\"lon\":120.30,\"lat\":30.35},{\"lon\":120.10,\"lat\":30.35}]");
        locate(30.2905, 120.2100);
        FujinZhanyouActivity map = Robolectric.buildActivity(FujinZhanyouActivity.class).setup().get();
        MapView view = map.findViewById(R.id.mapView);
        // The map's overlays list is read by reflection to find the drawn area.
        Field overlays = AMap.class.getDeclaredField("overlays");
        overlays.setAccessible(true);
        assertTrue(((List<?>) overlays.get(view.getMap())).stream().anyMatch(o -> o instanceof Polygon && ((Polygon) o).getPoints().size() == 4));
        Screens.waitFor(() -> marker(view.getMap(), "王志强") != null);

        // The 40 px drag moves the camera, and the centre label recounts the teammates near the
        // new centre.
        touch(view, MotionEvent.ACTION_DOWN, 100, 100); // a small drag: the camera moves and the centre label is redrawn
        touch(view, MotionEvent.ACTION_MOVE, 140, 100);
        touch(view, MotionEvent.ACTION_UP, 140, 100);
        Screens.waitFor(() -> map.getTv_tuodong_content().getText().toString().equals("附近有1名老兵"));

        tap(view, marker(view.getMap(), "王志强"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Tapping a teammate opens a MarkerInfoDialog, not a map info window.
        assertTrue(dialog instanceof MarkerInfoDialog && dialog.isShowing());
        List<String> texts = Screens.texts(dialog.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("王志强") && texts.contains("35") && texts.contains("13800000003"));
        dialog.findViewById(R.id.ll_call_phone).performClick();
        assertEquals("tel:13800000003", called(map));
    }

    @Test
    public void tappingTheCentreMarkerOfTheTeammatesMapOpensNoCard() {
        locate(30.2905, 120.2100);
        FujinZhanyouActivity map = Robolectric.buildActivity(FujinZhanyouActivity.class).setup().get();
        MapView view = map.findViewById(R.id.mapView);
        Screens.waitFor(() -> marker(view.getMap(), "王志强") != null);
        // The centre marker is the only one with no snippet.
        Marker centre = view.getMap().getMapScreenMarkers().stream().filter(m -> m.getSnippet() == null).findFirst().get();
        tap(view, centre);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // null means no dialog was ever shown; a hidden dialog also passes.
        assertTrue(dialog == null || !dialog.isShowing());
    }

    private static Fragment page(ViewPager pager, int i) {
        // This returns the adapter's fragment for tab i.
        return ((TabPagerAdapter) pager.getAdapter()).getItem(i);
    }

    private static View listPage(Fragment outer, int pagerId, int i) {
        // requireView throws if the page's view has not been created yet.
        return page(outer.requireView().findViewById(pagerId), i).requireView();
    }

    @Test
    public void rankingShowsOwnPlaceAndListPerTabAndPeriod() {
        DriverPaihangBangActivity rank = Robolectric.buildActivity(DriverPaihangBangActivity.class).setup().get();
        ViewPager outer = rank.findViewById(R.id.vp_driver_phb);
        Fragment money = page(outer, 0);
        View day = listPage(money, R.id.viewpager_phb_order_money, 0);
        // The own-place card fills asynchronously, so the test waits for the name.
        Screens.waitFor(() -> text(day, R.id.tv_phb_name).equals("张建国"));
        assertEquals("1单", text(day, R.id.tv_phb_num)); // today: d1 56.00, d3 187.50
        assertEquals("56.00元", text(day, R.id.tv_phb_money));
        // In this case the own place shows as an icon, not a number.
        assertEquals(View.VISIBLE, day.findViewById(R.id.iv_phb_rank).getVisibility());
        assertEquals(View.GONE, day.findViewById(R.id.tv_phb_rank).getVisibility());
        RecyclerView list = day.findViewById(R.id.recycler_phblist);
        assertEquals(2, list.getAdapter().getItemCount());
        List<String> rows = Screens.texts(list);
        // The list ranks today's drivers by amount, with the rank number in each row.
        assertTrue(rows.toString(), rows.containsAll(java.util.Arrays.asList("1", "王志强", "187.50元", "2", "张建国")));

        money.requireView().findViewById(R.id.tv_zong).performClick();
        // The total tab is page 2 of the inner pager, after day and month.
        View total = listPage(money, R.id.viewpager_phb_order_money, 2);
        Screens.waitFor(() -> text(total, R.id.tv_phb_num).equals("2单"));
        assertEquals("170.00元", text(total, R.id.tv_phb_money));
        // The selected period label turns white and the others stay dark grey.
        assertEquals(0xFFFFFFFF, ((TextView) money.requireView().findViewById(R.id.tv_zong)).getCurrentTextColor());
        assertEquals(0xFF333333, ((TextView) money.requireView().findViewById(R.id.tv_ri)).getCurrentTextColor());

        ((ViewGroup) rank.findViewById(R.id.tab_driver_phb)).getChildAt(1).performClick(); // 订单数量
        // The order-count tab holds its own inner pager with the same period labels.
        Fragment count = page(outer, 1);
        count.requireView().findViewById(R.id.tv_zong).performClick();
        View countTotal = listPage(count, R.id.viewpager_phb_order_num, 2);
        Screens.waitFor(() -> text(countTotal, R.id.tv_phb_num).equals("2单"));
        RecyclerView countList = countTotal.findViewById(R.id.recycler_phblist);
        Screens.waitFor(() -> countList.getAdapter().getItemCount() == 2);

        // An expired token makes the next request fail, so its message is shown as a toast.
        AppPrefs2.instance.setToken("expired"); // a failed request shows its message and keeps the page
        count.requireView().findViewById(R.id.tv_yue).performClick();
        Screens.waitFor(() -> "登录已失效，请重新登录".equals(Screens.lastToast()));
        // The month page keeps its empty "0单" after the failed request.
        assertEquals("0单", text(listPage(count, R.id.viewpager_phb_order_num, 1), R.id.tv_phb_num));
    }
}
