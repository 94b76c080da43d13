/*
 * Starts MainService with each of its control actions and checks the foreground notification,
 * DeviceInfo's identity, and the keys and ports its keyStore registers. The Samsung test sets the
 * manufacturer and calls DeviceInfo.initialize again so DeviceInfo picks up the changed build
 * before the service starts.
 */
package com.xm.daemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;

import daemon.device.MosDaemon;
import device.DeviceInfo;

@RunWith(RobolectricTestRunner.class)
public class MainServiceTest extends DeviceTest {

    private ServiceController<MainService> start(String action) {
        return start(new Intent(action));
    }

    private ServiceController<MainService> start(Intent intent) {
        // Runs create and then one startCommand with start id 1.
        return Robolectric.buildService(MainService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void startControlReadsTheIdentityFromTheMdnTool() {
        MainService service = start("com.xm.daemon.start.control").get();
        // Lets work the start posted to the main looper finish before the checks run.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertTrue(DeviceInfo.isMainServiceActive());
        // These IMEIs differ from the Samsung case, which reports 111111111111111.
        assertEquals("356938035643809", DeviceInfo.getImei1());
        assertEquals("356938035643817", DeviceInfo.getImei2());
        assertTrue(service.keyStore.hasKey("com.xm.daemon.IMEI"));
        assertTrue(service.keyStore.hasKey("BlueBank.DM.Port"));
        // The start control also opens RequestPermissionActivity.
        nextStarted(RequestPermissionActivity.class);
    }

    @Test
    public void startControlOnSamsungRegistersTheImeiKeyAndMosPort() {
        ShadowBuild.setManufacturer("samsung");
        // Must follow setManufacturer so DeviceInfo reads the new manufacturer.
        DeviceInfo.initialize();
        MainService service = start("com.xm.daemon.start.control").get();
        shadowOf(Looper.getMainLooper()).idle();

        // On Samsung the main-service flag stays false, the MOS port is registered and the DM port
        // key is not.
        assertFalse(DeviceInfo.isMainServiceActive());
        assertEquals("111111111111111", DeviceInfo.getImei1());
        assertTrue(service.keyStore.hasKey("com.xm.daemon.IMEI"));
        assertTrue(service.keyStore.hasPort(MosDaemon.port));
        assertFalse(service.keyStore.hasKey("BlueBank.DM.Port"));
    }

    @Test
    public void stopControlClearsTheRegistryAndStopsTheService() {
        ServiceController<MainService> controller = start("com.xm.daemon.start.control");
        shadowOf(Looper.getMainLooper()).idle();
        // The same service instance receives the stop action as start id 2, after the start
        // command's main-looper work has run.
        MainService service = controller.withIntent(new Intent("com.xm.daemon.stop.control")).startCommand(0, 2).get();

        assertFalse(service.keyStore.hasKey("com.xm.daemon.IMEI"));
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void audioParamSetsOnlyCallParameters() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        start(new Intent("com.xm.daemon.audio.param").putExtra("param", "volume=3;"));
        // A parameter that is not a call setting is never handed to AudioManager.
        assertNull(shadowOf(audio).getParameter("volume"));

        start(new Intent("com.xm.daemon.audio.param").putExtra("param", "call_mode=on;"));
        // call_mode=on reaches AudioManager under the key call_mode.
        assertEquals("on", shadowOf(audio).getParameter("call_mode"));
    }
}
