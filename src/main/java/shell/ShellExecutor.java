/*
 * Runs shell command lines one after another through sh -c and joins their trimmed standard
 * outputs with new lines; standard error is not read. A timeout or an interruption destroys the
 * process, is rethrown as IOException, and skips the remaining commands.
 */
package shell;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

public final class ShellExecutor {

    /**
     * Runs each command line with "sh -c" and returns its standard output, trimmed; the outputs of
     * several commands are joined by new lines. A timeout of 0 waits without limit.
     */
    public static String execute(String[] commands, int timeoutSeconds) throws IOException {
        StringBuilder result = new StringBuilder();
        for (String command : commands) {
            Process process = new ProcessBuilder("sh", "-c", command).start();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                // With a positive timeout, the process must exit within it before any output is
                // read; 0 or less skips this wait.
                if (timeoutSeconds > 0 && !process.waitFor(timeoutSeconds, TimeUnit.SECONDS)) {
                    process.destroy();
                    throw new IOException("Timed out: " + command);
                }
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    output.write(buffer, 0, len);
                }
                // The exit code is ignored, so a failing command still returns whatever it
                // printed.
                process.waitFor();
            } catch (InterruptedException e) {
                process.destroy();
                throw new IOException("Interrupted: " + command, e);
            }
            // Outputs "a" and "" give "a\n": every output after the first adds a separator, even
            // an empty one.
            if (result.length() > 0) {
                result.append('\n');
            }
            result.append(new String(output.toByteArray(), StandardCharsets.UTF_8).trim());
        }
        return result.toString();
    }
}
