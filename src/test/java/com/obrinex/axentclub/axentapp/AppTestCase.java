package com.obrinex.axentclub.axentapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.config.ApiConfig;
import app.loader.AsyncLoaderHandler;
import app.loader.LoaderResult;
import app.productgroup.CalculateCache;
import app.util.AppPreferences;
import app.util.BroadcastRegistry;
import app.util.RequestParams;
import app.util.UserSession;
import stubserver.StubServer;

/**
 * Base of the app's tests: a fresh stub server for each test, and the debug-host setting pointed
 * at it, as DebugActivity would. Robolectric gives each test a new Application, so the app's
 * process-wide singletons that hold the previous one are cleared after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected StubServer server;

    @Before
    public void pointAppAtStubServer() throws Exception {
        // A loader thread that outlived the last test may have bound it to that test's Application.
        clearStatic(AppPreferences.class, null, "instance");
        server = StubServer.start(0);
        ApiConfig.setBaseUrl(server.url());
    }

    /** Robolectric makes the next test's Application before @Before, so the statics go here. */
    @After
    public void stopStubServer() throws Exception {
        server.stop();
        clearStatic(AppPreferences.class, null, "instance");
        clearStatic(CalculateCache.class, null, "instance");
        clearStatic(LocalBroadcastManager.class, null, "mInstance");
        Field registry = BroadcastRegistry.class.getDeclaredField("_instance");
        registry.setAccessible(true);
        clearStatic(BroadcastRegistry.class, registry.get(null), "localManager");
    }

    private static void clearStatic(Class<?> type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, null);
    }

    /** Logs in through the app's own password-login handler, as LoginFragment's loader does. */
    protected static void loginAs(String phone, String password) {
        LoaderResult result = new LoaderResult();
        result.params = RequestParams.buildHashedPasswordLoginParams(phone, password, null);
        AsyncLoaderHandler.login(result);
        if (result.status != 1 || !UserSession.isLoggedIn()) {
            throw new AssertionError("login failed: " + result.errorMessage);
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper, 100 ms of its clock at a time, until the condition holds (loaders
     * answer from a background thread).
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        idle();
    }
}
