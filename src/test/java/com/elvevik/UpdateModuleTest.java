/*
 * Checks the update flow that runs when the login screen opens: the test server publishes a
 * version, the login screen shows an update dialog, the download is written to external storage,
 * and an install intent is started. Before each test the server is reset, the FileProvider root
 * cache is cleared and installing from unknown sources is allowed, so each test only changes what
 * it needs.
 */
package com.elvevik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import com.elvevik.activity.LoginActivity;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The update module: a newer version on the server is shown, downloaded and handed to the package installer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateModuleTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled with a repeating byte pattern before each test so the saved download can be compared
     * byte for byte.
     */
    private final byte[] apk = new byte[50000];

    @Before
    public void publish() throws Exception {
        Screens.server().reset();
        // FileProvider keeps its roots in a static cache, while Robolectric gives each test new folders.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        for (int i = 0; i < apk.length; i++) apk[i] = (byte) (i * 31);
        // Allowed by default so the flow reaches the installer directly; the forced-update test
        // turns it off to see the permission prompt.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
    }

    private Dialog updateDialog() {
        // Opening the login screen is what sets off the version check; the built activity is not
        // kept.
        Robolectric.buildActivity(LoginActivity.class).setup();
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private Intent started(Predicate<Intent> which) {
        Intent[] next = new Intent[1];
        // Every poll takes the next started intent off the queue, so intents that do not match are
        // dropped and cannot be read later.
        Screens.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null && which.test(next[0]));
        return next[0];
    }

    private Intent installer() {
        Intent install = started(i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent points at the file saved as driver.apk, the same file read back in
        // the first test.
        assertTrue(install.getData().toString().endsWith("driver.apk"));
        return install;
    }

    @Test
    public void newVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        // Version "2" with flag B gives an optional update: the dialog can be cancelled and closes
        // once the download is handed over.
        Screens.server().publishVersion("2", "B", "修复已知问题", apk);
        Dialog dialog = updateDialog();
        List<String> texts = Screens.texts(dialog.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("有新的版本", "修复已知问题", "以后再说", "立即更新")));
        assertTrue(shadowOf(dialog).isCancelable());

        dialog.findViewById(R.id.btn_update_sure).performClick();
        installer();
        // The download is saved under driver/driver.apk in external storage and must match the
        // published bytes exactly.
        assertArrayEquals(apk, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "driver/driver.apk").toPath()));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void forcedUpdateCannotBeDismissedAndAsksForInstallPermissionFirst() {
        // Flag A makes the update forced; with install permission missing, a non-cancellable
        // prompt about unknown sources comes first.
        Screens.server().publishVersion("3", "A", "必须更新", apk);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        Dialog prompt = updateDialog();
        assertTrue(Screens.texts(prompt.getWindow().getDecorView()).toString().contains("未知来源"));
        assertFalse(shadowOf(prompt).isCancelable());
        prompt.findViewById(R.id.tv_dialog_ok).performClick();
        // Accepting the prompt opens the system screen for allowing installs from this app.
        started(i -> Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES.equals(i.getAction()));

        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // A new login screen is opened after the permission is granted, which checks for the
        // update again.
        Dialog dialog = updateDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_update_cancel).getVisibility());
        // Neither back nor a cancel button closes the forced dialog.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_update_sure).performClick();
        installer();
        // After the installer starts, the forced dialog stays open and its button now offers to
        // install.
        assertTrue(dialog.isShowing());
        assertTrue(Screens.texts(dialog.getWindow().getDecorView()).contains("立即安装"));
    }
}
