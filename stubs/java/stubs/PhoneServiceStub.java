package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Samsung's phone service (com.sec.phone.SecPhoneService), which HiddenMenu and
 * HiddenMenuService bind. It takes each message's "request" packet (header, type, 16-bit length,
 * arguments) and answers the message's replyTo with the same what and a "response" of 34-byte
 * lines: a query (type 1) answers the current menu page, a key press (type 3) moves to the page
 * of its key (the back key 92 goes up), an exit (type 2) answers "End service mode".
 */
public class PhoneServiceStub {

    public static final ComponentName COMPONENT =
            new ComponentName("com.sec.phone", "com.sec.phone.SecPhoneService");
    private static final int BACK_KEY = 92;

    /** Every request packet received, in order. */
    public final List<byte[]> requests = new ArrayList<>();
    private String page = "";
    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), this::handle));

    /** Registers a new stand-in for the service's intent, so that bindService reaches it. */
    public static PhoneServiceStub register() {
        PhoneServiceStub stub = new PhoneServiceStub();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(COMPONENT), COMPONENT, stub.messenger.getBinder());
        return stub;
    }

    /** Lines as the service sends them: two bytes, then up to 32 bytes of text ending at a zero. */
    public static byte[] encode(String... lines) {
        byte[] response = new byte[lines.length * 34];
        for (int i = 0; i < lines.length; i++) {
            byte[] text = lines[i].getBytes(StandardCharsets.ISO_8859_1);
            response[i * 34] = (byte) i;
            System.arraycopy(text, 0, response, i * 34 + 2, Math.min(text.length, 32));
        }
        return response;
    }

    private boolean handle(Message msg) {
        byte[] request = msg.getData().getByteArray("request");
        requests.add(request);
        int type = request[1];
        String[] lines;
        if (type == 2) {
            lines = new String[]{"End service mode"};
        } else {
            if (type == 3) {
                int key = request[5] & 0xff;
                if (key == BACK_KEY) {
                    page = page.isEmpty() ? "" : page.substring(0, page.length() - 1);
                } else if (key != 0) {
                    page += (char) key;
                }
            }
            String name = page.isEmpty() ? "MAIN" : String.join(".", page.split(""));
            lines = new String[]{"MENU " + name, "[1] ITEM " + name + ".1", "[2] ITEM " + name + ".2"};
        }
        Message reply = Message.obtain(null, msg.what);
        Bundle data = new Bundle();
        data.putByteArray("response", encode(lines));
        reply.setData(data);
        try {
            msg.replyTo.send(reply);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }
}
