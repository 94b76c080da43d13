/*
 * Collects the values sent with the licence check: both IMEIs held by DeviceInfo, the wlan0
 * hardware address, the Android release and two baseband properties read through getprop. Callers
 * share the single INSTANCE. getLogPrefix separately names its own caller from the stack.
 */
package app.util;

import android.os.Build;

import java.net.NetworkInterface;
import java.net.SocketException;

import device.DeviceInfo;
import device.PropertyReader;

/** The device values that the licence check sends. */
public final class SystemProps {

    public static final SystemProps INSTANCE = new SystemProps();

    public String getImei1() {
        return DeviceInfo.getImei1();
    }

    public String getImei2() {
        return DeviceInfo.getImei2();
    }

    /** The Wi-Fi interface's hardware address, "" when there is none. */
    public String getMac() {
        try {
            NetworkInterface wifi = NetworkInterface.getByName("wlan0");
            byte[] address = wifi == null ? null : wifi.getHardwareAddress();
            if (address == null) {
                return "";
            }
            StringBuilder mac = new StringBuilder();
            for (byte b : address) {
                if (mac.length() > 0) {
                    mac.append(':');
                }
                // Each byte becomes two upper-case hex digits, so bytes 0x0a and 0xff give
                // "0A:FF". A negative byte prints as its unsigned two-digit form.
                mac.append(String.format("%02X", b));
            }
            return mac.toString();
        } catch (SocketException e) {
            return "";
        }
    }

    public String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getOriginBaseband() {
        // Gives "" when the property is empty or getprop fails, because PropertyReader falls back
        // to the default.
        return PropertyReader.get("ro.build.expect.baseband", "");
    }

    public String getWorkedBaseband() {
        return PropertyReader.get("gsm.version.baseband", "");
    }

    /** The calling class and method, for the log lines. */
    public static String getLogPrefix() {
        // Frame 0 is this method, so frame 1 is whoever called getLogPrefix. A caller
        // app.x.Foo.bar yields "Foo.bar".
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        String className = caller.getClassName();
        return className.substring(className.lastIndexOf('.') + 1) + "." + caller.getMethodName();
    }
}
