package app.audiodaemon;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Locale;

import device.PropertyReader;
import shell.ShellExecutor;

/** Switches the device's primary audio HAL between the MOS (custom) HAL and the default one. */
public class AudioController {

    public interface Callback {
        void onResult(String result, int code);
    }

    private static final String HAL_PROPERTY = "ro.hardware.audio.primary";

    /** Whether the device names a primary audio HAL, so that MOS audio can be switched. */
    public static boolean isEmosHal() {
        // Any non-empty value counts. PropertyReader falls back to "" when the property is unset
        // or getprop fails, so those cases give false.
        return !PropertyReader.get(HAL_PROPERTY, "").isEmpty();
    }

    /** Whether the custom (MOS) HAL is the primary one. */
    public static boolean isCustomHal() {
        // This matches "custom" anywhere in the value, ignoring case.
        return PropertyReader.get(HAL_PROPERTY, "").toLowerCase(Locale.getDefault()).contains("custom");
    }

    /**
     * Off the UI thread, selects the default HAL when mosMode is on, else the custom one, and calls
     * back on the main thread with "hal" when the custom HAL is now selected, else "normal"; the
     * code is 0, or -1 when the shell failed.
     */
    public static void toggleAudioMode(boolean mosMode, Callback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        // Runs on its own thread because the su command is run with timeout 0, which blocks until
        // it exits.
        new Thread(() -> {
            String result;
            int code = 0;
            try {
                ShellExecutor.execute(new String[]{"su -c 'setprop " + HAL_PROPERTY + " "
                        + (mosMode ? "default" : "custom") + "'"}, 0);
                // Reads the property back rather than trusting the request, so a setprop that did
                // not take is reported as "normal".
                result = isCustomHal() ? "hal" : "normal";
            } catch (IOException e) {
                result = "normal";
                code = -1;
            }
            // The lambda needs effectively final copies of result and code.
            String finalResult = result;
            int finalCode = code;
            main.post(() -> callback.onResult(finalResult, finalCode));
        }).start();
    }
}
