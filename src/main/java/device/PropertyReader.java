package device;

import java.io.IOException;

import shell.ShellExecutor;

public final class PropertyReader {

    /** The device property through getprop, or def when it is empty or can't be read. */
    public static String get(String key, String def) {
        try {
            // getprop prints "" for an unset key, so unset and empty both give def. There is no
            // timeout.
            String value = ShellExecutor.execute(new String[]{"getprop " + key}, 0);
            return value.isEmpty() ? def : value;
        } catch (IOException e) {
            return def;
        }
    }
}
