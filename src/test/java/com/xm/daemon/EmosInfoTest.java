/*
 * Checks that eMosInfoActivity, started through MainActivity's MOS info button, shows the engine
 * version and the HAL version. Also checks that parseVersion reads hex packet text and keeps the
 * shown version when handed "null" or cut-short packets.
 */
package com.xm.daemon;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.xm.daemon.emos.eMosInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubs.EmosEngineStub;

@RunWith(RobolectricTestRunner.class)
public class EmosInfoTest extends DeviceTest {

    /**
     * Bytes {0x01, 0xAB} give "01 AB ": two upper-case hex digits and a space per byte, the text
     * form parseVersion receives.
     */
    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02X ", b));
        }
        return text.toString();
    }

    @Test
    public void mosInfoShowsTheEngineCodeAndHalVersion() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.mosInfoButton.performClick();
        Intent intent = nextStarted(eMosInfoActivity.class);

        // Both engine stubs, on ports 5542 (MosDaemon.port) and 5547, exist before the activity
        // starts and are closed when the block ends.
        try (EmosEngineStub first = new EmosEngineStub(5542, "EMOS-ENG-2.1");
             EmosEngineStub second = new EmosEngineStub(5547, "EMOS-ENG-2.1")) {
            eMosInfoActivity info = Robolectric.buildActivity(eMosInfoActivity.class, intent).setup().get();
            TextView version = info.findViewById(R.id.editVersion);
            // Drains the main looper for up to about five seconds until the version field matches.
            waitFor(() -> version.getText().toString().equals("EMOS-ENG-2.1"));
            assertEquals("AudioMos HAL stand-in 1.0", ((TextView) info.findViewById(R.id.tvHalVersion)).getText().toString());
        }
    }

    @Test
    public void parseVersionReadsTheCodeSkippingZerosAndIgnoresNull() {
        eMosInfoActivity info = Robolectric.buildActivity(eMosInfoActivity.class).setup().get();
        TextView version = info.findViewById(R.id.editVersion);
        byte[] packet = EmosEngineStub.packet("V1\0\0.2");

        // Expecting "V1.2" from "V1\0\0.2" shows that the zero bytes are skipped.
        info.parseVersion(hex(packet), 5542);
        assertEquals("V1.2", version.getText().toString());

        // "null" must leave the earlier version in place.
        info.parseVersion("null", 5547);
        assertEquals("V1.2", version.getText().toString());

        // Packets cut to 20 bytes and to 1 byte must not change the shown version either.
        info.parseVersion(hex(Arrays.copyOf(packet, 20)), 5547);
        info.parseVersion(hex(Arrays.copyOf(packet, 1)), 5547);
        assertEquals("V1.2", version.getText().toString());
    }
}
