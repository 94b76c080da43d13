package daemon.device;

import java.io.File;
import java.io.IOException;

import app.util.Logger;
import shell.ShellExecutor;

/** Runs the MDN info tool, which prints the modem's IMEI and IMSI lines. */
public final class DeviceInfoDaemon {

    public static final String BINARY = "MDNInfo_v1.06";

    /**
     * Null until deployScript runs; until then runBinary returns "".
     */
    private static String binaryPath;

    /** Makes dir/MDNInfo_v1.06 executable and remembers it. */
    public static void deployScript(String dir) {
        File binary = new File(dir, BINARY);
        // The path is recorded even when the file is absent or setExecutable fails.
        binary.setExecutable(true);
        binaryPath = binary.getAbsolutePath();
    }

    /** The tool's output, or "" when it is not deployed or fails. */
    public static String runBinary() {
        if (binaryPath == null) {
            return "";
        }
        try {
            // Runs through su with no timeout, so this waits until the tool exits.
            return ShellExecutor.execute(new String[]{"su -c " + binaryPath}, 0);
        } catch (IOException e) {
            Logger.error("XM-Daemon", "runBinary: " + e);
            return "";
        }
    }
}
