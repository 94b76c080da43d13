package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.OutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the licence server: an HTTP server on a free loopback port that refuses every
 * request. Its answer starts with the code 1 (not licensed) and names the IMEI it was sent; it
 * never answers a licence.
 */
public class LicenseServerStub implements Closeable {

    private final HttpServer server;

    public LicenseServerStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String imei = "";
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String field : form.split("&")) {
                if (field.startsWith("IMEI1=")) {
                    imei = URLDecoder.decode(field.substring(6), StandardCharsets.UTF_8);
                }
            }
            byte[] answer = ("1 License refused for IMEI " + imei).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    /** The URL to pass as LicenseService's SERVER extra. */
    public String url() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getHostString() + ":" + address.getPort() + "/";
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
