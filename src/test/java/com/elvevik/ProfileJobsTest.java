/*
 * Drives the driver's profile screens under Robolectric against the shared StubServer: the
 * personal centre, profile, authentication with photos and ID-card reading, settings, logout,
 * password and phone changes, the home address chosen on a map, messages and background settings.
 * Each test opens a screen, clicks or types through helpers that idle the main looper, and then
 * checks toasts, started intents and the server's JSON record of the driver. The server is started
 * once for the class and reset before each test, so records such as d1, d2 and d3 start from
 * seeded values. The exit on logout is caught by a SecurityManager installed only for that test.
 */
package com.elvevik;

import static com.elvevik.Screens.type;
import static com.elvevik.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.elvevik.Screens.started;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import androidx.viewpager.widget.ViewPager;
import com.elvevik.activity.AuthenActivity;
import com.elvevik.activity.ChangePassWordActivity;
import com.elvevik.activity.ChangePhoneActivity;
import com.elvevik.activity.ChoseAddressActivity;
import com.elvevik.activity.DriverPaihangBangActivity;
import com.elvevik.activity.GrzlActivity;
import com.elvevik.activity.HoutaiMessageActivity;
import com.elvevik.activity.LoginActivity;
import com.elvevik.activity.MeActivity;
import com.elvevik.activity.MsgZxActivity;
import com.elvevik.activity.MyAddressActivity;
import com.elvevik.activity.MyMoneyActivity;
import com.elvevik.activity.NewFujinZhanyouActivity;
import com.elvevik.activity.OrderAdminActivity;
import com.elvevik.activity.PostAuthenSucceseActivity;
import com.elvevik.activity.SheZhiActivity;
import com.elvevik.activity.TestActivity;
import com.elvevik.activity.WebViewActivity;
import com.elvevik.activity.YeWuYuanShenqingActivity;
import com.elvevik.activity.YeWuyGuanliActivity;
import com.elvevik.activity.YsxyActivity;
import com.elvevik.util.AppPrefs;
import com.elvevik.util.AppPrefs2;
import com.elvevik.util.GuizeRepository;
import com.huayanglaobindriver.R;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    /**
     * Makes sure the shared server is running before any test; seed() then resets its data for
     * each test.
     */
    @BeforeClass
    public static void startServer() {
        Screens.server();
    }

    @Before
    public void seed() {
        Screens.server().reset();
    }

    private static <T extends Activity> T open(Class<T> screen) {
        // Runs the screen through create, start and resume with no intent extras.
        return Robolectric.buildActivity(screen).setup().get();
    }

    /**
     * Idling the main looper after the click runs the work the click posted, so assertions see its
     * effects.
     */
    private static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    /**
     * Server replies arrive asynchronously, so the toast is polled rather than read once.
     */
    private static void toast(String expected) {
        Screens.waitFor(() -> expected.equals(Screens.lastToast()));
    }

    private static List<String> dialogTexts() {
        // Fails with a null pointer if no dialog has been shown yet.
        return Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /**
     * Clicks one row per level of the latest popup (province, then city, then county). More than
     * three rows runs past the lists array.
     */
    private static void pickArea(int... rows) {
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        int[] lists = {R.id.lv_province, R.id.lv_city, R.id.lv_county};
        for (int i = 0; i < rows.length; i++) ((ListView) picker.getContentView().findViewById(lists[i])).performItemClick(null, rows[i], 0);
    }

    /** Exits the test's stand-in of the process (System.exit) by an exception, and records that it was asked for. */
    private static final class NoExit extends SecurityManager {
        /**
         * The flag is written where exit is requested and read by waitFor's polling; volatile
         * makes that write visible to the reader.
         */
        volatile boolean asked;

        /**
         * Both checkPermission overrides allow everything, so installing this manager blocks
         * nothing but exit.
         */
        @Override
        public void checkPermission(java.security.Permission perm) {}

        @Override
        public void checkPermission(java.security.Permission perm, Object context) {}

        @Override
        public void checkExit(int status) {
            // Set before throwing, so the request is recorded even though the exception stops the
            // exit.
            asked = true;
            throw new SecurityException("exit");
        }
    }

    @Test
    public void personalCentreShowsStoredDataAndOpensEachRow() throws Exception {
        Screens.signIn("13800000001");
        MeActivity me = open(MeActivity.class);
        List<String> texts = Screens.texts(me.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("张建国") && texts.contains("客服电话:4000000000"));
        // Pairs each row's view id with the activity it must start. started() checks the next
        // started intent, one click at a time.
        Object[][] rows = {{R.id.rl_shezhi, SheZhiActivity.class}, {R.id.rl_ddgl, OrderAdminActivity.class},
            {R.id.rl_fujin, NewFujinZhanyouActivity.class}, {R.id.rl_money, MyMoneyActivity.class}, {R.id.rl_message, MsgZxActivity.class},
            {R.id.rl_yinsi, YsxyActivity.class}, {R.id.tv_me_grzl, GrzlActivity.class}, {R.id.rl_baoxian, WebViewActivity.class},
            {R.id.rl_address, MyAddressActivity.class}, {R.id.rl_driver_phb, DriverPaihangBangActivity.class}, {R.id.rl_ywygl, YeWuyGuanliActivity.class}};
        for (Object[] row : rows) {
            click(me, (Integer) row[0]);
            started(me, (Class<?>) row[1]);
        }
    }

    @Test
    public void salesmanRowOpensTheApplicationByFlag() throws Exception {
        // An account whose salesman row leads to the application screen with flag C.
        Screens.signIn("13800000003");
        MeActivity me = open(MeActivity.class);
        click(me, R.id.rl_ywygl);
        assertEquals("C", started(me, YeWuYuanShenqingActivity.class).getStringExtra("flagywy"));
    }

    @Test
    public void profileShowsStoredFieldsAndAuthenticationData() throws Exception {
        Screens.signIn("13800000001");
        GrzlActivity grzl = open(GrzlActivity.class);
        assertEquals("张建国", text(grzl, R.id.tv_grzl_name));
        assertEquals("HZ1001", text(grzl, R.id.tv_grzl_sjbh));
        assertEquals("13800000001", text(grzl, R.id.tv_grzl_phone));
        // The ID number arrives later than the stored fields, so the test waits for it; the other
        // fields are shown at once.
        Screens.waitFor(() -> "330106198201010011".equals(text(grzl, R.id.tv_grzl_sfz)));
        assertEquals("男", text(grzl, R.id.tv_grzl_sex));
        assertEquals("王芳", text(grzl, R.id.tv_grzl_lxr));
        assertEquals("13900000009", text(grzl, R.id.tv_grzl_lxrphone));
        assertEquals("浙江省,杭州市,西湖区", text(grzl, R.id.tv_grzl_diqu));
        assertEquals("杭州市西湖区黄龙路1号", text(grzl, R.id.tv_grzl_xxdz));
    }

    private static LoginActivity loginAsD2() {
        LoginActivity login = open(LoginActivity.class);
        // Lets the login screen's startup work finish before typing into it.
        shadowOf(Looper.getMainLooper()).idle();
        type(login, R.id.et_login_phone, "13800000002");
        type(login, R.id.et_login_psd, "123456");
        ((android.widget.CheckBox) login.findViewById(R.id.checkbox_login)).setChecked(true);
        click(login, R.id.bt_login);
        return login;
    }

    private static AuthenActivity authenFromLogin() {
        // Login is attempted only once the card token preference is non-empty. The authentication
        // screen is then built from the intent the login screen started, because Robolectric only
        // records that intent.
        Screens.waitFor(() -> !AppPrefs2.instance.getBaiduCardToken().isEmpty());
        LoginActivity login = loginAsD2();
        return Robolectric.buildActivity(AuthenActivity.class, started(login, AuthenActivity.class)).setup().get();
    }

    private static void photo(AuthenActivity a, int tile, String name) throws Exception {
        // Writes a small file into the cache directory whose path is returned as the camera's
        // image_path result.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(("photo " + name).getBytes("UTF-8"));
        }
        click(a, tile);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(popup.getContentView().findViewById(R.id.btn_take_photo));
        // Takes the camera intent from the queue and answers it with request code 0x11 and the
        // file's path, then idles so the result is processed.
        Intent camera = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(camera, 0x11, new Intent().putExtra("image_path", f.getAbsolutePath()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickDate(AuthenActivity a, int button) {
        click(a, button);
        // Confirms the date dialog with its preset date.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_date_ok));
    }

    /** The driver's own and emergency contact's fields, as a male driver. */
    private static void fillPerson(AuthenActivity a) {
        type(a, R.id.et_name, "李明");
        type(a, R.id.et_idcard, "43010219900101001X");
        click(a, R.id.rb_nan);
        type(a, R.id.et_lxrname, "李华");
        type(a, R.id.et_lxrPhone, "13900000011");
        type(a, R.id.et_adreess, "长沙市芙蓉区五一大道1号");
    }

    @Test
    public void authenticationUploadsPhotosAndSubmits() throws Exception {
        AuthenActivity a = authenFromLogin();
        // OCR of the ID-card front fills name, number and address (the stand-in reads nothing: empty)
        type(a, R.id.et_name, "x");
        // Typing "x" first lets the test see the ID-card reading overwrite the name field with an
        // empty result.
        photo(a, R.id.iv_sfzZheng, "front.jpg");
        Screens.waitFor(() -> text(a, R.id.et_name).isEmpty());
        photo(a, R.id.iv_sfzFan, "back.jpg");
        photo(a, R.id.iv_jszZheng, "licence.jpg");
        photo(a, R.id.iv_jszFan, "licence-back.jpg");
        fillPerson(a);
        click(a, R.id.tv_city);
        // First row at each level; the submitted record is checked for the province below.
        pickArea(0, 0, 0);
        pickDate(a, R.id.bt_sfzStart_date);
        // The long-term switch fills the ID card's end date, so only its start date is picked.
        // Both licence dates are picked.
        click(a, R.id.sb_sfz);
        assertEquals("长期", text(a, R.id.bt_sfzEnd_date));
        pickDate(a, R.id.bt_jszStart_date);
        pickDate(a, R.id.bt_jszEnd_date);
        click(a, R.id.bt_commit);
        started(a, PostAuthenSucceseActivity.class);
        assertTrue(a.isFinishing());
        // driver() returns the server's JSON record for that driver.
        String d2 = Screens.server().driver("d2");
        assertTrue(d2, d2.contains("\"flag\":\"B\"") && d2.contains("\"realname\":\"李明\"") && d2.contains("\"sex\":\"男\"")
                && d2.contains("\"idcardendtime\":\"长期\"") && d2.contains("\"provincename\":\"浙江省\""));
        // Every photo URL in the record must be non-empty.
        assertTrue(d2, !d2.contains("\"cardurl\":\"\"") && !d2.contains("\"licensebackurl\":\"\""));
        // under review, a login opens the review page; once refused, the authentication screen again
        started(loginAsD2(), PostAuthenSucceseActivity.class);
        // Refusing the authentication on the server makes the next login reopen the authentication
        // screen, carrying the driver's id.
        assertTrue(Screens.server().reviewAuthentication("d2", false));
        assertEquals("d2", started(loginAsD2(), AuthenActivity.class).getStringExtra("id"));
    }

    @Test
    public void authenticationChecksFieldsAndShowsServerRefusal() throws Exception {
        AuthenActivity a = authenFromLogin();
        type(a, R.id.et_name, "李明");
        type(a, R.id.et_idcard, "123");
        click(a, R.id.tv_city);
        pickArea(0, 0, 0);
        click(a, R.id.rb_nv);
        // Each commit stops at the first missing field, in this order: emergency contact, contact
        // phone, detailed address. Each field is filled in turn.
        click(a, R.id.bt_commit);
        assertEquals("请输入紧急联系人", Screens.lastToast());
        type(a, R.id.et_lxrname, "李华");
        click(a, R.id.bt_commit);
        assertEquals("请输入联系人电话", Screens.lastToast());
        type(a, R.id.et_lxrPhone, "13900000011");
        click(a, R.id.bt_commit);
        assertEquals("请输入详细地址", Screens.lastToast());
        type(a, R.id.et_adreess, "长沙市");
        // Both long-term switches are on, so only start dates are needed.
        click(a, R.id.sb_sfz);
        click(a, R.id.sb_jsz);
        pickDate(a, R.id.bt_sfzStart_date);
        pickDate(a, R.id.bt_jszStart_date);
        // Each tile gets its own file, named after its view id.
        for (int[] p : new int[][]{{R.id.iv_sfzZheng}, {R.id.iv_sfzFan}, {R.id.iv_jszZheng}, {R.id.iv_jszFan}}) photo(a, p[0], p[0] + ".jpg");
        // Reading the ID card cleared the typed fields, so they are typed again.
        Screens.waitFor(() -> text(a, R.id.et_idcard).isEmpty());
        type(a, R.id.et_name, "李明");
        type(a, R.id.et_idcard, "123");
        type(a, R.id.et_adreess, "长沙市");
        click(a, R.id.bt_commit);
        // The server refuses the name and ID-number pair; the screen stays open for another try.
        toast("请填写正确的姓名和身份证号");
        assertTrue(!a.isFinishing());
        // a second try uploads again from the first photo and then goes through
        type(a, R.id.et_idcard, "43010219900101001X");
        click(a, R.id.bt_commit);
        started(a, PostAuthenSucceseActivity.class);
        // Female comes from rb_nv. The licence end date is long-term because sb_jsz was switched
        // on.
        String d2 = Screens.server().driver("d2");
        assertTrue(d2, d2.contains("\"sex\":\"女\"") && d2.contains("\"licenseendtime\":\"长期\""));
    }

    @Test
    public void authenticationAsksForTheAreaAndAllFourPhotos() throws Exception {
        AuthenActivity a = authenFromLogin();
        fillPerson(a);
        click(a, R.id.sb_sfz);
        click(a, R.id.sb_jsz);
        pickDate(a, R.id.bt_sfzStart_date);
        pickDate(a, R.id.bt_jszStart_date);
        // The area is checked before the photos, so its toast comes first even though no photo is
        // uploaded yet.
        click(a, R.id.bt_commit);
        assertEquals("请选择所在地", Screens.lastToast());
        click(a, R.id.tv_city);
        pickArea(0, 0, 0);
        photo(a, R.id.iv_sfzZheng, "front.jpg");
        Screens.waitFor(() -> text(a, R.id.et_idcard).isEmpty()); // the stand-in's OCR reads nothing
        // Retyped because the ID-card reading emptied these fields.
        type(a, R.id.et_name, "李明");
        type(a, R.id.et_idcard, "43010219900101001X");
        type(a, R.id.et_adreess, "长沙市芙蓉区五一大道1号");
        click(a, R.id.bt_commit);
        // Only one of the four photos was taken, so the commit is refused.
        assertEquals("请上传证件照片", Screens.lastToast());
        // Nothing was submitted: the server's flag is still A.
        assertTrue(Screens.server().driver("d2").contains("\"flag\":\"A\""));
    }

    private static void storedRules() throws Exception {
        Screens.signIn("13800000001");
        // Refreshes the rules and waits until both the billing rules and the waiting-time base are
        // stored.
        GuizeRepository.INSTANCE.refreshAll();
        Screens.waitFor(() -> AppPrefs2.instance.getAllJifeiRule() != null && !AppPrefs2.instance.getWaitingTimeBase().isEmpty());
    }

    @Test
    public void settingsShowVersionRulesUpdateAndOpenScreens() throws Exception {
        storedRules();
        SheZhiActivity s = open(SheZhiActivity.class);
        assertEquals("1.0.0", text(s, R.id.tv_versionCode));
        click(s, R.id.rl_jfbz);
        List<String> rules = dialogTexts();
        // The fee dialog shows the stored billing periods, the base fare and the waiting-fee text.
        assertTrue(rules.toString(), rules.contains("06:00-21:59") && rules.contains("38元(含10公里)")
                && rules.toString().contains("免费等待10分钟。超过后每1分钟收取1元"));
        click(s, R.id.rl_bbgx);
        // The update check answers with a toast.
        toast("已是最新版本");
        Object[][] rows = {{R.id.rl_xgmm, ChangePassWordActivity.class}, {R.id.rl_changePhone, ChangePhoneActivity.class},
            {R.id.rl_message, HoutaiMessageActivity.class}, {R.id.bt_ceshi, ChoseAddressActivity.class}};
        for (Object[] row : rows) {
            click(s, (Integer) row[0]);
            started(s, (Class<?>) row[1]);
        }
    }

    @Test
    public void settingsOpenBeforeAnyFeeRuleIsStored() throws Exception {
        // No rules are refreshed here, yet the fee dialog must still open.
        Screens.signIn("13800000001");
        SheZhiActivity s = open(SheZhiActivity.class);
        click(s, R.id.rl_jfbz);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void logoutAndChangeDeviceClearTheLoginAndExit() throws Exception {
        storedRules();
        NoExit guard = new NoExit();
        // The guard turns the exit into a caught exception; finally always removes it again.
        System.setSecurityManager(guard);
        try {
            SheZhiActivity s = open(SheZhiActivity.class);
            click(s, R.id.bt_tuichu);
            // Logout asks for an exit, clears the stored login phone and finishes the screen.
            Screens.waitFor(() -> guard.asked);
            assertEquals("", AppPrefs.INSTANCE.getString("LgPhone"));
            assertTrue(s.isFinishing());

            // Signs in again because logout cleared the login, and resets the flag for the second
            // exit.
            storedRules();
            guard.asked = false;
            SheZhiActivity s2 = open(SheZhiActivity.class);
            click(s2, R.id.rl_ghsb);
            assertTrue(dialogTexts().contains("确认更换设备,用新设备重新登录即可"));
            Dialog confirm = ShadowDialog.getLatestDialog();
            click(confirm.findViewById(R.id.tv_dialog_ok));
            Screens.waitFor(() -> guard.asked);
            assertEquals("", AppPrefs.INSTANCE.getString("LgPhone"));
            // Changing device also clears the driver's mobilelogo on the server.
            assertTrue(Screens.server().driver("d1").contains("\"mobilelogo\":\"\""));
        } finally {
            System.setSecurityManager(null);
        }
    }

    @Test
    public void changePasswordAndPhone() throws Exception {
        // The third seeded account.
        Screens.signIn("13800000003");
        ChangePassWordActivity pw = open(ChangePassWordActivity.class);
        type(pw, R.id.et_old, "123456");
        type(pw, R.id.et_xinmima, "abcdef");
        type(pw, R.id.et_xinmima_two, "abcdeg");
        // Mismatched new passwords are caught locally, so the toast is checked at once without
        // waiting.
        click(pw, R.id.bt_commit);
        assertEquals("两次输入不一致", Screens.lastToast());
        type(pw, R.id.et_old, "000000");
        type(pw, R.id.et_xinmima_two, "abcdef");
        click(pw, R.id.bt_commit);
        // A wrong old password is refused by the server.
        toast("原密码错误");
        type(pw, R.id.et_old, "123456");
        click(pw, R.id.bt_commit);
        toast("密码修改成功");
        assertTrue(pw.isFinishing());
        assertTrue(Screens.server().driver("d3").contains("\"password\":\"abcdef\""));

        ChangePhoneActivity ph = open(ChangePhoneActivity.class);
        type(ph, R.id.et_change_phone, "1380000");
        // A number that is too short is refused locally.
        click(ph, R.id.bt_change);
        assertEquals("请输入正确手机号", Screens.lastToast());
        type(ph, R.id.et_change_phone, "13800000001");
        click(ph, R.id.bt_change);
        // A number already used by another driver is refused by the server.
        toast("该手机号已被使用");
        type(ph, R.id.et_change_phone, "13800000099");
        click(ph, R.id.bt_change);
        toast("手机号修改成功");
        assertTrue(ph.isFinishing());
        assertTrue(Screens.server().driver("d3").contains("\"phone\":\"13800000099\""));
    }

    @Test
    public void homeAddressPickedOnTheMapIsSaved() throws Exception {
        Screens.signIn("13800000001");
        Context app = RuntimeEnvironment.getApplication();
        // Location permissions plus a simulated GPS fix give the map screen a current position.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(28.1960);
        fix.setLongitude(112.9770);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        MyAddressActivity my = open(MyAddressActivity.class);
        // The stored home address is loaded before it is shown.
        Screens.waitFor(() -> "杭州市西湖区黄龙路1号".equals(text(my, R.id.tv_myaddress)));
        click(my, R.id.tv_myaddress);
        Intent pick = started(my, ChoseAddressActivity.class);
        ChoseAddressActivity map = Robolectric.buildActivity(ChoseAddressActivity.class, pick).setup().get();
        assertTrue(Screens.texts(map.getWindow().getDecorView()).contains("家庭地址"));
        EditText box = map.findViewById(R.id.input_chuangdan_edittext);
        // The search box is filled from the current location.
        Screens.waitFor(() -> box.getText().length() > 0);
        // dragging the map names the place under its centre
        View mapView = map.findViewById(R.id.mapView);
        // Starts just off the map's centre. The three events sit at offsets 0, −4700 and −4700 px,
        // at times t, t+47 and t+47 ms (time = t − offset/100), so the map is dragged 4700 px to
        // the left.
        float x = mapView.getWidth() / 2f + 1, y = mapView.getHeight() / 2f + 1;
        long t = android.os.SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, -4700}, {MotionEvent.ACTION_UP, -4700}}) {
            mapView.dispatchTouchEvent(MotionEvent.obtain(t, t - e[1] / 100, e[0], x + e[1], y, 0));
        }
        Screens.waitFor(() -> box.getText().toString().contains("车站"));
        // A dragged-to place alone is not accepted; a suggestion must be picked first.
        click(map.getTitleBar().getbt_right());
        assertEquals("请选择地址", Screens.lastToast());
        box.setText("五一广场");
        ListView tips = map.findViewById(R.id.recycler_mdd);
        Screens.waitFor(() -> tips.getAdapter() != null && tips.getAdapter().getCount() > 0);
        tips.performItemClick(null, 0, 0);
        click(map.getTitleBar().getbt_right());
        // The chooser returns result code 2000 with the place in pointData.
        assertEquals(2000, shadowOf(map).getResultCode());
        Intent result = shadowOf(map).getResultIntent();
        assertTrue(result.getStringExtra("pointData"), result.getStringExtra("pointData").contains("五一广场"));
        // Hands the chooser's result back to the address screen, which shows the chosen place.
        shadowOf(my).receiveResult(pick, 2000, result);
        String chosen = text(my, R.id.tv_myaddress);
        assertTrue(chosen, chosen.contains("五一广场"));
        click(my, R.id.bt_myaddress_change);
        toast("上传成功");
        assertTrue(my.isFinishing());
        String d1 = Screens.server().driver("d1");
        // The saved record holds the chosen text and an apx beginning with 28.
        assertTrue(d1, d1.contains(chosen) && d1.contains("\"apx\":\"28."));
    }

    @Test
    public void messageCentreBackgroundSettingsAndPermissionTest() throws Exception {
        Screens.signIn("13800000001");
        MsgZxActivity msg = open(MsgZxActivity.class);
        List<String> texts = Screens.texts(msg.getWindow().getDecorView());
        // Both message tabs are shown, and the empty list shows its placeholder.
        assertTrue(texts.toString(), texts.contains("系统消息") && texts.contains("订单消息") && texts.contains("暂无消息"));
        ViewGroup tabs = msg.findViewById(R.id.tab_message);
        click(tabs.getChildAt(1));
        // Tapping the second tab switches the pager to page 1.
        assertEquals(1, ((ViewPager) msg.findViewById(R.id.vp_message)).getCurrentItem());

        HoutaiMessageActivity bg = open(HoutaiMessageActivity.class);
        click(bg, R.id.bt_fangshuimian);
        // The two background buttons open the battery-optimisation settings and this app's details
        // page.
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(bg).getNextStartedActivity().getAction());
        click(bg, R.id.bt_houtaibaohu);
        Intent details = shadowOf(bg).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + bg.getPackageName(), details.getDataString());

        // the permission test button asks for the permissions the app listens with
        TestActivity test = open(TestActivity.class);
        click(test, R.id.bt_test);
        Intent[] ask = new Intent[1];
        Screens.waitFor(() -> (ask[0] = shadowOf(test).getNextStartedActivity()) != null);
        // The test button starts an activity from the com.yanzhenjie.permission package.
        assertTrue(ask[0].getComponent().getClassName(), ask[0].getComponent().getClassName().startsWith("com.yanzhenjie.permission"));
    }
}
