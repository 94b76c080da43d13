/*
 * Base for Robolectric tests. Before each test it deletes the file named by DEVICE_PROPS,
 * recomputes DeviceInfo's manufacturer check, clears the stored IMEIs, gives the shadow
 * TelephonyManager two fixed IMEIs and resets the private mainDaemon field. Helpers run a shell
 * command, poll a condition while draining the main looper, and fetch the next started activity of
 * a class.
 */
package com.xm.daemon;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import device.DeviceInfo;
import shell.ShellExecutor;

/** Runs each test on a fresh stand-in device (stubs/device.props) with a fresh DeviceInfo. */
public abstract class DeviceTest {

    public Application app;

    @Before
    public void resetDevice() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A missing DEVICE_PROPS variable gives null, and new File then throws
        // NullPointerException.
        new File(System.getenv("DEVICE_PROPS")).delete();
        // isSupported caches its answer in a static field, so each test starts from the current
        // Build.MANUFACTURER rather than a value left by an earlier test.
        DeviceInfo.initialize();
        DeviceInfo.setImeis("", "");
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setImei(0, "111111111111111");
        shadowOf(telephony).setImei(1, "222222222222222");
        // Reflection is needed because mainDaemon is private with no reset method; null makes
        // isMainServiceActive false.
        Field mainDaemon = DeviceInfo.class.getDeclaredField("mainDaemon");
        mainDaemon.setAccessible(true);
        mainDaemon.set(null, null);
    }

    public static String sh(String command) throws IOException {
        return ShellExecutor.execute(new String[]{command}, 0);
    }

    /** Runs the main looper until the condition holds, for work that other threads post. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 25 ms, about five seconds, after which the assertion fails if the
        // condition still does not hold.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The next started activity of the given class, skipping others. */
    public Intent nextStarted(Class<?> activity) {
        Intent intent;
        // Each call consumes the intents it reads, so skipped ones are gone for later calls.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getName())) {
                return intent;
            }
        }
        throw new AssertionError("not started: " + activity.getName());
    }
}
