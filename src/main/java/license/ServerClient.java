/*
 * Encodes six device values as a form body, POSTs it to the given URL and returns the trimmed
 * response text. An IOException, including a timeout or an HTTP error status that makes
 * getInputStream throw, becomes a line starting with "9". An empty answer also becomes such a
 * line, so callers get text whose first character they can test.
 */
package license;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Sends the device's values to the licence server. */
public class ServerClient {

    /**
     * Posts the values as a form to the server URL and returns the answer's text; '0' first means
     * licensed. A network error gives a line that does not start with '0'.
     */
    public String sendRequest(Context context, String server, String imei1, String imei2, String mac,
                              String androidVersion, String originBaseband, String workedBaseband) {
        // Each value is URL-encoded and null is sent as an empty field, so "a b&c" goes out as
        // "a+b%26c".
        String form = field("IMEI1", imei1) + "&" + field("IMEI2", imei2) + "&" + field("MAC", mac)
                + "&" + field("ANDROID_VERSION", androidVersion)
                + "&" + field("ORIGIN_BASEBAND", originBaseband)
                + "&" + field("WORKED_BASEBAND", workedBaseband);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(server).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Ten seconds each for connecting and for waiting on a read. Either expiring throws
            // SocketTimeoutException, which becomes a "9 Network error" line.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The body must be written and its stream closed before getInputStream, which
            // completes the request and waits for the response.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    answer.write(buffer, 0, len);
                }
            }
            String text = new String(answer.toByteArray(), StandardCharsets.UTF_8).trim();
            // A blank or whitespace-only answer has no first character to test, so it is replaced
            // by a line starting with "9".
            return text.isEmpty() ? "9 Empty answer from " + server : text;
        } catch (IOException e) {
            return "9 Network error: " + e;
        } finally {
            // Stays null when the URL is malformed, since MalformedURLException is an IOException
            // thrown before assignment.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String field(String name, String value) {
        try {
            // Every Java platform supports UTF-8, so this checked exception does not occur in
            // practice.
            return name + "=" + URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
