/*
 * Calls NativeDMRouter and EMosJNI directly and checks their return codes: start returns 0 and
 * getStatus reports the value passed to start, stop returns 0 and resets the status to 0, and
 * playing a WAV path returns 0.
 */
package com.xm.daemon;

import static org.junit.Assert.assertEquals;

import com.alvivo.xcal.verizon.router.NativeDMRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeBridgeTest {

    @Test
    public void routerAndEmosCallsReachTheirLibraries() {
        NativeDMRouter router = new NativeDMRouter();
        assertEquals(0, router.start(7));
        assertEquals(7, router.getStatus());
        assertEquals(0, router.stop());
        assertEquals(0, router.getStatus());

        assertEquals(0, new EMosJNI().play("/sdcard/XCAL-Mobile/Settings/Record/AmEng_NB_6s.wav"));
    }
}
