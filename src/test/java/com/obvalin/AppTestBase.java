package com.obvalin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.obvalin.appdata.Config;
import com.obvalin.utility.Prefs;
import com.obvalin.utility.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Comparator;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Base of the app's tests: a stub backend per test, the app pointed at it through its own manual
 * server setting, and the manifest's content providers started as the host would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected Context context;
    protected StubServer server;

    @Before
    public void startApp() throws Exception {
        resetStatics();
        context = ApplicationProvider.getApplicationContext();
        startDeclaredProviders(context);
        server = StubServer.start(tmp.newFolder("server"));
        pointAppAt(context, server);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Statics that outlive a test in this JVM (on a device they die with the process). Robolectric
     * restarts the clock, so the last test's click time would block taps (Utils.isClickable). The
     * last test's screens are never destroyed and its snackbar's timeout went with the old looper,
     * so it stays SnackbarManager's current one: a new snackbar would queue behind it, held only
     * weakly, and a GC drops it.
     */
    private static void resetStatics() throws Exception {
        ReflectionHelpers.setStaticField(Utils.class, "lastClickTime", -1L);
        ReflectionHelpers.setStaticField(Class.forName("com.google.android.material.snackbar.SnackbarManager"), "snackbarManager", null);
    }

    /** What the app's manual-server dialog stores. */
    static void pointAppAt(Context context, StubServer server) {
        Config.setAppMode(context, "MANUAL");
        Prefs.with(context).save("obvalin_app_manual_mode", server.baseUrl());
    }

    /** Robolectric does not create the manifest's providers (Firebase's init, Picasso's); a device does, highest initOrder first. */
    @SuppressWarnings("unchecked")
    static void startDeclaredProviders(Context context) throws Exception {
        ProviderInfo[] providers = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers;
        if (providers == null) {
            return;
        }
        ProviderInfo[] sorted = providers.clone();
        Arrays.sort(sorted, Comparator.comparingInt((ProviderInfo p) -> p.initOrder).reversed());
        for (ProviderInfo p : sorted) {
            Robolectric.buildContentProvider((Class<? extends ContentProvider>) Class.forName(p.name)).create(p);
        }
    }

    /** Runs the main looper (where Retrofit's answers are posted) until the condition holds, up to ~10 s. */
    protected static void waitFor(BooleanSupplier condition, String what) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                fail("interrupted waiting for " + what);
            }
        }
    }
}
