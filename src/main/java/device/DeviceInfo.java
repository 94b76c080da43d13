package device;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import com.xm.daemon.HiddenMenuService;
import com.xm.daemon.MainService;

import java.util.Locale;

import app.util.Logger;

/**
 * The device's identity and which daemon serves it: Samsung devices are served by
 * HiddenMenuService through Samsung's phone service and dm-control, the others by MainService with
 * the MDN info tool.
 */
public final class DeviceInfo {

    private static final int READ_DEVICE_INFO = 1011;

    private static String imei1 = "";
    private static String imei2 = "";
    private static String imsi1 = "";
    private static String imsi2 = "";
    /**
     * Null until initialize runs. A later manufacturer change takes effect only after initialize
     * is called again.
     */
    private static Boolean supported;
    /**
     * Non-null once startDaemon has run; this alone makes isMainServiceActive true.
     */
    private static Context mainDaemon;

    /**
     * Values are stored as given, null included.
     */
    public static void setImeis(String first, String second) {
        imei1 = first;
        imei2 = second;
    }

    public static void setImsis(String first, String second) {
        imsi1 = first;
        imsi2 = second;
    }

    public static String getImei1() {
        return imei1;
    }

    public static String getImei2() {
        return imei2;
    }

    public static void initialize() {
        // Locale.ROOT keeps the lower-casing independent of the device locale. Only "samsung"
        // exactly goes to HiddenMenuService.
        supported = !Build.MANUFACTURER.toLowerCase(Locale.ROOT).equals("samsung");
    }

    /** Whether MainService serves this device. */
    public static boolean isSupported() {
        if (supported == null) {
            initialize();
        }
        return supported;
    }

    /** MainService becomes the main daemon; the handler then reads the device's identity. */
    public static void startDaemon(Context service, String chipset, Handler handler) {
        mainDaemon = service;
        Logger.info("XM-Daemon", "startDaemon chipset: " + chipset);
        // This only sends message 1011; the handler's owner reads the identity.
        handler.sendEmptyMessage(READ_DEVICE_INFO);
    }

    public static boolean isMainServiceActive() {
        return mainDaemon != null;
    }

    /** Starts this device's control daemon. */
    public static void initOnBoot(Context context) {
        // Both daemons receive the same action; only the service class differs.
        Intent intent = new Intent(context, isSupported() ? MainService.class : HiddenMenuService.class);
        intent.setAction("com.xm.daemon.start.control");
        context.startService(intent);
    }
}
