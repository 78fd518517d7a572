/*
 * Checks app start: the launcher intent resolves to SplashActivity, and the splash screen then
 * moves on to the login screen, which shows the phone-number hint and the forgotten-password link.
 */
package com.elvevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import com.elvevik.activity.LoginActivity;
import com.elvevik.activity.SplashActivity;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherOpensTheLoginScreen() {
        // The returned server is not used; the call only makes sure it exists before the splash
        // screen is built.
        Screens.server();
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Waits for the splash screen to start the login screen and builds it.
        LoginActivity login = Screens.next(splash, LoginActivity.class);
        List<String> texts = Screens.texts(login.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("忘记密码?") && texts.contains("请输入手机号"));
    }
}
