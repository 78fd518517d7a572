/*
 * Covers app start, splash, login, registration, password reset, web pages and the server switch,
 * with each test driving real activities under Robolectric. The fake server from Screens is
 * started once for the class and reset before every test. Screens are built with buildActivity and
 * the main looper is idled so posted work runs. Server replies are awaited by polling the last
 * toast or a view's text. Outcomes are read from the next started activity, from AppPrefs and
 * AppPrefs2, and from what the server recorded. Seeded phones map to drivers d1, d2 and d3, and d2
 * is routed to authentication instead of the main screen.
 */
package com.elvevik;

import static com.elvevik.Screens.click;
import static com.elvevik.Screens.type;
import static com.elvevik.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.elvevik.Screens.started;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.elvevik.activity.AuthenActivity;
import com.elvevik.activity.ChangeUrlActivity;
import com.elvevik.activity.ForgetPassWordActivity;
import com.elvevik.activity.LoginActivity;
import com.elvevik.activity.MainActivity;
import com.elvevik.activity.SplashActivity;
import com.elvevik.activity.WebViewActivity;
import com.elvevik.activity.YsxyActivity;
import com.elvevik.api2.ApiClient;
import com.elvevik.common.BaseApplication;
import com.elvevik.service.LocationService;
import com.elvevik.util.AppMetaData;
import com.elvevik.util.AppPrefs;
import com.elvevik.util.AppPrefs2;
import com.huayanglaobindriver.R;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    @BeforeClass
    public static void startServer() {
        // Starting the server once for the class means it is up before any test builds a screen
        // that calls it.
        Screens.server();
    }

    @Before
    public void seed() {
        // The reset restores the seeded drivers, passwords and SMS state for every test.
        Screens.server().reset();
    }

    private static LoginActivity loginScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Idling runs the work the screen posted during setup, so each test begins from a settled
        // login screen.
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    /**
     * Types both fields, sets the agreement box and taps login. Local validation toasts appear at
     * once, while server replies must be awaited by the caller.
     */
    private static void fillLogin(LoginActivity a, String phone, String password, boolean agree) {
        type(a, R.id.et_login_phone, phone);
        type(a, R.id.et_login_psd, password);
        ((android.widget.CheckBox) a.findViewById(R.id.checkbox_login)).setChecked(agree);
        click(a, R.id.bt_login);
    }

    @Test
    public void appStartRunsEveryInit() {
        Application app = RuntimeEnvironment.getApplication();
        // Application start must have created the tracking client, set the refresh header text
        // from resources, and eventually stored both card and face tokens.
        assertNotNull(BaseApplication.Companion.getTrackClient());
        assertEquals(app.getString(R.string.header_pulling), com.scwang.smart.refresh.header.ClassicsHeader.REFRESH_HEADER_PULLING);
        Screens.waitFor(() -> !AppPrefs2.instance.getBaiduCardToken().isEmpty() && !AppPrefs2.instance.getBaiduFaceToken().isEmpty());

        // the one-shot location started at launch maps the located city to its id
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The launch queued the location service. Robolectric does not run started services by
        // itself, so the test builds it from that intent and runs its start command.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(LocationService.class, service).create().startCommand(0, 1);
        // A current GPS fix that the app is expected to resolve to city id 430100 and its city
        // name.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(28.2282);
        fix.setLongitude(112.9388);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        Screens.waitFor(() -> "430100".equals(AppPrefs2.instance.getCityId()));
        assertEquals("长沙市", AppPrefs2.instance.getCity());
    }

    @Test
    public void splashLogsInWithSavedCredentials() {
        // With saved credentials the splash logs in by itself, storing the driver id and a
        // non-empty token before opening the main screen.
        AppPrefs2.instance.setLoginCredentials("13800000001", "123456");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        started(splash, MainActivity.class);
        assertEquals("d1", AppPrefs2.instance.getDriverId());
        assertTrue(!AppPrefs2.instance.getToken().isEmpty());
    }

    @Test
    public void splashFallsBackToLogin() {
        // flag "A", a wrong saved password, and no network each lead to the login screen
        String[][] saved = {{"13800000002", "123456"}, {"13800000001", "bad-password"}};
        // Each bad pair gets a fresh splash and must end on the login screen.
        for (String[] s : saved) {
            AppPrefs2.instance.setLoginCredentials(s[0], s[1]);
            started(Robolectric.buildActivity(SplashActivity.class).setup().get(), LoginActivity.class);
        }
        AppPrefs2.instance.setLoginCredentials("13800000001", "123456");
        Context app = RuntimeEnvironment.getApplication();
        // With no active network, even valid credentials lead to the login screen.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        started(Robolectric.buildActivity(SplashActivity.class).setup().get(), LoginActivity.class);
    }

    @Test
    public void splashLeftAndResumedWithinItsDelayOpensLoginOnce() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Pausing and resuming within the splash delay must not queue a second navigation: after 4
        // seconds of idling exactly one login start is recorded, and the queue is then empty.
        splash.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(LoginActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void loginWithSeededDriverReachesMain() {
        LoginActivity login = loginScreen();
        fillLogin(login, "13800000001", "123456", true);
        started(login, MainActivity.class);
        // A successful login finishes the login screen and saves the phone and password under
        // LgPhone and LgPassWord.
        assertTrue(login.isFinishing());
        assertEquals("13800000001", AppPrefs.INSTANCE.getString("LgPhone"));
        assertEquals("123456", AppPrefs.INSTANCE.getString("LgPassWord"));
        assertEquals("d1", AppPrefs2.instance.getDriverId());
    }

    @Test
    public void loginChecksFieldsAndRoutesByFlag() {
        LoginActivity login = loginScreen();
        // An empty phone, an empty password and an unticked agreement are each rejected locally,
        // so the toast is read immediately.
        fillLogin(login, "", "123456", true);
        assertEquals("手机号不能为空", Screens.lastToast());
        fillLogin(login, "13800000001", "", true);
        assertEquals("请输入密码", Screens.lastToast());
        fillLogin(login, "13800000001", "123456", false);
        assertEquals("请勾选服务协议及隐私政策", Screens.lastToast());
        // A wrong password is refused by the server, so its toast is polled and no screen starts.
        fillLogin(login, "13800000001", "654321", true);
        Screens.waitFor(() -> "手机号或密码错误".equals(Screens.lastToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        fillLogin(login, "13800000002", "123456", true);
        // The d2 driver goes to authentication with its id, and its phone is not saved for later.
        assertEquals("d2", started(login, AuthenActivity.class).getStringExtra("id"));
        assertEquals("", AppPrefs.INSTANCE.getString("LgPhone"));
    }

    @Test
    public void newerVersionOpensTheUpdateDialog() {
        Application app = RuntimeEnvironment.getApplication();
        loginScreen();
        // With the app's real version code the server offers nothing newer, so no dialog appears
        // within 1.5 seconds.
        long until = System.currentTimeMillis() + 1500;
        Screens.waitFor(() -> System.currentTimeMillis() > until);
        assertNull(ShadowDialog.getLatestDialog());
        // Version code 0 makes the server's version newer; while installs from unknown sources are
        // not allowed, the dialog first asks for that permission.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        loginScreen();
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("未知来源"));
        Dialog unknownSources = ShadowDialog.getLatestDialog();
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        loginScreen();
        // Once installs are allowed, a new login screen shows the update dialog; waiting for a
        // dialog other than the earlier one avoids reading the stale dialog.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != unknownSources);
        assertTrue(Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("有新的版本"));
    }

    @Test
    public void registerThenLogsIn() {
        LoginActivity login = loginScreen();
        click(login, R.id.tv_top_register);
        ViewPager pager = login.findViewById(R.id.viewpager_loginRegister);
        // The register header switches the pager to page 1.
        assertEquals(1, pager.getCurrentItem());
        click(login, R.id.tv_register_city);
        // The region picker is a popup with three lists; choosing the first entry in each fills
        // the field as province, city and district, separated by commas.
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        for (int[] pick : new int[][]{{R.id.lv_province, 0}, {R.id.lv_city, 0}, {R.id.lv_county, 0}}) {
            ListView list = picker.getContentView().findViewById(pick[0]);
            list.performItemClick(null, pick[1], 0);
        }
        assertEquals("浙江省,杭州市,上城区", text(login, R.id.tv_register_city));
        String phone = "13900000077";
        type(login, R.id.et_phone, phone);
        click(login, R.id.tv_getVerifyCode);
        Screens.waitFor(() -> "获取成功".equals(Screens.lastToast()));
        // A successful code request starts a 60 second countdown and disables the button.
        assertEquals("60s ", text(login, R.id.tv_getVerifyCode));
        assertTrue(!login.findViewById(R.id.tv_getVerifyCode).isEnabled());
        // The code the server last sent to this phone is the one that lets registration pass.
        type(login, R.id.et_verifycode, Screens.server().lastSmsCode(phone));
        type(login, R.id.et_password, "abc123");
        ((android.widget.CheckBox) login.findViewById(R.id.checkbox_register)).setChecked(true);
        click(login, R.id.bt_regisger);
        Intent auth = started(login, AuthenActivity.class);
        // Registration opens authentication for the new driver id and returns the pager to the
        // login page; the server's record for that id contains the phone.
        assertEquals(0, pager.getCurrentItem());
        assertTrue(Screens.server().driver(auth.getStringExtra("id")).contains(phone));
    }

    @Test
    public void registerRulesAndCountdown() {
        LoginActivity login = loginScreen();
        click(login, R.id.tv_top_register);
        click(login, R.id.tv_getVerifyCode);
        // Without a region, both the code request and registration are refused with the same
        // toast.
        assertEquals("请选择服务地区", Screens.lastToast());
        click(login, R.id.bt_regisger);
        assertEquals("请选择服务地区", Screens.lastToast());
        ((TextView) login.findViewById(R.id.tv_register_city)).setText("浙江省,杭州市,上城区");
        click(login, R.id.bt_regisger);
        assertEquals("请输入手机号", Screens.lastToast());
        // a known phone cannot register: the server's message
        type(login, R.id.et_phone, "13800000001");
        click(login, R.id.tv_getVerifyCode);
        // A phone that is already registered is refused by the server when the code is requested.
        Screens.waitFor(() -> "该手机号已注册".equals(Screens.lastToast()));
        type(login, R.id.et_phone, "13900000078");
        click(login, R.id.tv_getVerifyCode);
        Screens.waitFor(() -> "获取成功".equals(Screens.lastToast()));
        // Idling for 61 seconds runs the whole 60 second countdown, after which the button shows
        // its retry text and is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        TextView code = login.findViewById(R.id.tv_getVerifyCode);
        assertEquals("重获验证码", code.getText().toString());
        assertTrue(code.isEnabled());
        click(login, R.id.tv_getVerifyCode);
        Screens.waitFor(() -> code.getText().toString().endsWith("s "));
        // A second request restarts the countdown from 60.
        assertEquals("60s ", code.getText().toString());
        // a wrong SMS code: the server's message, no login
        type(login, R.id.et_verifycode, "0000".equals(Screens.server().lastSmsCode("13900000078")) ? "1111" : "0000");
        type(login, R.id.et_password, "abc123");
        ((android.widget.CheckBox) login.findViewById(R.id.checkbox_register)).setChecked(true);
        click(login, R.id.bt_regisger);
        // Any code other than the one sent fails on the server with its expiry message.
        Screens.waitFor(() -> "验证码错误或已过期".equals(Screens.lastToast()));
    }

    @Test
    public void passwordResetThenLoginWithTheNewOne() {
        LoginActivity login = loginScreen();
        click(login, R.id.vp_tv__fingPassWord);
        // The forgot-password link opens the reset screen on top of the login screen, which stays
        // open for the login that follows.
        ForgetPassWordActivity reset = Screens.next(login, ForgetPassWordActivity.class);
        type(reset, R.id.et_forget_phone, "13800000003");
        click(reset, R.id.tv_forget_getVerifyCode);
        Screens.waitFor(() -> "获取成功".equals(Screens.lastToast()));
        assertEquals("60s ", text(reset, R.id.tv_forget_getVerifyCode));
        type(reset, R.id.et__fotget_verifycode, Screens.server().lastSmsCode("13800000003"));
        type(reset, R.id.et_forget_password, "newpass1");
        click(reset, R.id.bt_forgetpassword_regisger);
        Screens.waitFor(() -> "修改成功,请重新登录".equals(Screens.lastToast()));
        // A successful reset finishes the reset screen, and the new password then logs in.
        assertTrue(reset.isFinishing());
        fillLogin(login, "13800000003", "newpass1", true);
        started(login, MainActivity.class);
    }

    @Test
    public void passwordResetFailures() {
        ForgetPassWordActivity reset = Robolectric.buildActivity(ForgetPassWordActivity.class).setup().get();
        click(reset, R.id.tv_forget_getVerifyCode);
        assertEquals("手机号不能为空", Screens.lastToast());
        type(reset, R.id.et_forget_phone, "13800000003");
        click(reset, R.id.bt_forgetpassword_regisger);
        assertEquals("请输入验证码", Screens.lastToast());
        // A two-digit code passes the local checks but the server refuses it, so the reset screen
        // stays open.
        type(reset, R.id.et__fotget_verifycode, "12");
        click(reset, R.id.bt_forgetpassword_regisger);
        assertEquals("请输入密码", Screens.lastToast());
        type(reset, R.id.et_forget_password, "newpass1");
        click(reset, R.id.bt_forgetpassword_regisger);
        Screens.waitFor(() -> "修改失败".equals(Screens.lastToast()));
        assertTrue(!reset.isFinishing());
    }

    @Test
    public void agreementAndWebPagesLoadTheirUrl() {
        LoginActivity login = loginScreen();
        click(login, R.id.ll_login_ysxy);
        YsxyActivity ysxy = Screens.next(login, YsxyActivity.class);
        WebView page = ysxy.findViewById(R.id.webview_ysxy);
        // The agreement page loads the URL stored in the app's metadata under YSXY_URL.
        assertEquals(AppMetaData.INSTANCE.readMetaData("YSXY_URL"), shadowOf(page).getLastLoadedUrl());
        // The general web screen takes its URL and title from extras; only the last loaded URL is
        // checked, so a local address is enough.
        Intent web = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("webUrl", "http://127.0.0.1:18080/files/agreement.html").putExtra("webtitle", "购买保险");
        WebViewActivity view = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        assertEquals("http://127.0.0.1:18080/files/agreement.html", shadowOf((WebView) view.findViewById(R.id.base_webview)).getLastLoadedUrl());
        assertTrue(Screens.texts(view.getWindow().getDecorView()).contains("购买保险"));
    }

    @Test
    public void serverSwitchIsReadByTheApiClient() throws Exception {
        LoginActivity login = loginScreen();
        click(login, R.id.bt_qiehuan);
        ChangeUrlActivity change = Screens.next(login, ChangeUrlActivity.class);
        click(change, R.id.tv_xiaohuang);
        started(change, SplashActivity.class);
        String chosen = AppMetaData.INSTANCE.readMetaData("SECONDARY_TEST_URL");
        // Choosing the secondary test server stores its URL as the URL type and restarts the app
        // at the splash.
        assertEquals(chosen, AppPrefs2.instance.getUrlType());
        // the next start builds its API client on the stored choice
        Constructor<ApiClient> c = ApiClient.class.getDeclaredConstructor();
        c.setAccessible(true);
        Field base = ApiClient.class.getDeclaredField("baseUrl");
        base.setAccessible(true);
        assertEquals(chosen, base.get(c.newInstance()));
    }
}
