/*
 * Wraps android.util.Log behind one static switch that silences every message while it is off. d
 * and e are short aliases for debug and error.
 */
package app.util;

import android.util.Log;

public final class Logger {

    /**
     * Starts on, and setEnabled changes it for every caller in the process.
     */
    private static boolean enabled = true;

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void debug(String tag, String message) {
        if (enabled) {
            Log.d(tag, message);
        }
    }

    public static void info(String tag, String message) {
        if (enabled) {
            Log.i(tag, message);
        }
    }

    public static void error(String tag, String message) {
        if (enabled) {
            Log.e(tag, message);
        }
    }

    public static void d(String tag, String message) {
        debug(tag, message);
    }

    public static void e(String tag, String message) {
        error(tag, message);
    }
}
