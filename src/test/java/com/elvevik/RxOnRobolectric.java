/*
 * Replaces the API-level lookup in rx.internal.util.PlatformDependent while tests run in the
 * Robolectric sandbox, so RxJava reads the level from the sandboxed Build class rather than
 * loading that class itself.
 */
package com.elvevik;

import android.os.Build;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * RxJava 1 looks up android.os.Build$VERSION through the JVM's system class loader, which under the test
 * runner holds the plain (not sandboxed) android-all, whose static init fails; this answers from the
 * sandbox instead (set in robolectric.properties with rx.internal.util instrumented).
 */
@Implements(className = "rx.internal.util.PlatformDependent", isInAndroidSdk = false)
public class RxOnRobolectric {
    @Implementation
    protected static int resolveAndroidApiVersion() {
        // Returns the SDK level the sandbox is configured with for the running test.
        return Build.VERSION.SDK_INT;
    }
}
