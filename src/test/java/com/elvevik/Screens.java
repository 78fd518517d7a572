/*
 * Helpers that Robolectric tests use to drive screens. They start the StubServer and sign a driver
 * in over HTTP, spin the main looper until a condition holds, and follow the activities a screen
 * starts. They also build the intent WeChat answers with, and read or set view texts. All waiting
 * goes through waitFor, which alternates simulated looper time with short real sleeps, so that
 * background network threads and main-thread callbacks can both make progress.
 */
package com.elvevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import com.elvevik.common.ApiParamsBuilder;
import com.elvevik.data.procotol.LoginResp;
import com.elvevik.util.AppMetaData;
import com.elvevik.util.AppPrefs2;
import com.google.gson.Gson;
import java.io.IOException;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import stubserver.StubServer;

/** Drives screens as a user would, against the stand-in server: waits, follows started screens, reads texts. */
public final class Screens {
    private Screens() {}

    public static StubServer server() {
        // Every helper that needs the server calls this first; the seeded data is cleared
        // separately, by reset in each test's setup.
        return StubServer.startOnce();
    }

    /** Logs a seeded driver in (password 123456) and stores the login as the login screen does for flag "D". */
    public static LoginResp signIn(String phone) throws IOException {
        // Makes sure the server is up before the login request goes to the address read from the
        // SERVER_URL metadata.
        server();
        String body = new Gson().toJson(ApiParamsBuilder.buildLoginRequest(phone, "123456", "test-device"));
        Request request = new Request.Builder().url(AppMetaData.INSTANCE.readMetaData("SERVER_URL") + "login")
                .post(RequestBody.create(MediaType.parse("application/json"), body)).build();
        // try-with-resources closes the response; the body can be read only once, so it is parsed
        // straight into LoginResp.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            LoginResp login = new Gson().fromJson(response.body().string(), LoginResp.class);
            // Credentials, the whole login and its token are stored in this order; later requests,
            // such as SettlingJobsTest.post, read the token back from AppPrefs2.
            AppPrefs2.instance.setLoginCredentials(phone, "123456");
            AppPrefs2.instance.saveLogin(login);
            AppPrefs2.instance.setToken(login.getToken());
            return login;
        }
    }

    /** Runs the main looper (timers included) while background work goes on, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // The bound is fifteen seconds of wall-clock time, not looper time; past it the test fails
        // with an AssertionError.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            // Each round advances the paused main looper by 100 ms so that posted and delayed work
            // runs, then sleeps 20 ms of real time so background threads can deliver. A condition
            // that is already true returns without any idling.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper until the screen starts another one, checks its class and returns its intent. */
    public static Intent started(Activity from, Class<?> expected) {
        // A one-element array lets the lambda keep the intent. getNextStartedActivity removes it
        // from the queue, so calling it again after the wait would return null or a later intent.
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertNotNull(started[0].getComponent());
        // Compares class names, since the started intent identifies its target only by component.
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /** Runs the main looper until the screen starts another one, and starts that one. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        // The captured intent is replayed into a fresh activity driven through create, start and
        // resume, so its extras reach the new screen as they would in the app.
        return Robolectric.buildActivity(expected, started(from, expected)).setup().get();
    }

    /** The intent WeChat answers a request with, as the SDK's checks accept it, for the given entry screen. */
    public static Intent weChatAnswer(Class<? extends Activity> entry, com.tencent.mm.opensdk.modelbase.BaseResp answer) {
        Bundle b = new Bundle();
        // The answer writes its own fields into the bundle; the extras added below carry the
        // sender details that go with a WeChat answer.
        answer.toBundle(b);
        // The checksum extra is computed by the SDK call from the same content, version and
        // package values as the extras beside it, so changing one of those means changing it in
        // both places.
        return new Intent(RuntimeEnvironment.getApplication(), entry).putExtras(b)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_content", "weixin://sendresp")
                .putExtra("_mmessage_sdkVersion", 0x28000000).putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a("weixin://sendresp", 0x28000000, "com.tencent.mm"));
    }

    public static String text(Activity a, int id) {
        // Fails with ClassCastException if the id names a view that isn't a TextView, and with
        // NullPointerException if the screen has no such view.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static void type(Activity a, int id, String text) {
        ((android.widget.EditText) a.findViewById(id)).setText(text);
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Clicks the view and runs what the click posted. */
    public static void click(Activity a, int id) {
        // performClick runs the listener at once; idling afterwards runs only what is due now, not
        // delayed work, which needs waitFor.
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every shown text of a screen, in order. */
    public static List<String> texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /** Every shown text of a view tree, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            if (t != null && t.length() > 0) out.add(t.toString());
            CharSequence h = ((TextView) view).getHint();
            // An empty TextView contributes its hint instead, so blank inputs still show up in the
            // list; a view that has both text and hint contributes only its text.
            if ((t == null || t.length() == 0) && h != null) out.add(h.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            // Children are visited depth first in child order, which gives the order in which the
            // tree is declared.
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }
}
