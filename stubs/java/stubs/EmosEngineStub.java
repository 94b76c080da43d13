package stubs;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for an eMOS engine: a TCP server on this host (InetAddress.getLocalHost(), where
 * eMosInfoActivity connects) that sends each connection one version packet: 2-byte little-endian
 * size, 4 index bytes, size-8 data bytes with the engine code at data bytes 16 to 35, 2 end bytes.
 */
public class EmosEngineStub implements Closeable {

    private final ServerSocket server = new ServerSocket();

    public EmosEngineStub(int port, String engineCode) throws IOException {
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLocalHost(), port));
        byte[] packet = packet(engineCode);
        Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    socket.getOutputStream().write(packet);
                } catch (IOException e) {
                    // closed
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    public static byte[] packet(String engineCode) {
        int size = 48;
        byte[] packet = new byte[size];
        packet[0] = (byte) size;
        packet[1] = (byte) (size >> 8);
        packet[2] = 1;
        byte[] code = engineCode.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(code, 0, packet, 6 + 16, Math.min(code.length, 20));
        packet[size - 2] = 0x0d;
        packet[size - 1] = 0x0a;
        return packet;
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
