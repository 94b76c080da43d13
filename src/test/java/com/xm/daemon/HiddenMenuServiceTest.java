/*
 * Runs HiddenMenuService under Robolectric in three cases. The first is a start-control intent on
 * a device reporting Samsung, followed by control callbacks through DMControlJNI and a
 * stop-control intent. The second is a start with no IMEI in the first slot. The third is a start
 * while an application context is recorded as the main daemon, where the intent is expected to go
 * on to MainService.
 */
package com.xm.daemon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;

import daemon.device.MosDaemon;
import device.DeviceInfo;
import stubs.PhoneServiceStub;

@RunWith(RobolectricTestRunner.class)
public class HiddenMenuServiceTest extends DeviceTest {

    @Test
    public void controlEventsDriveTheServiceModeUntilStop() {
        // Set before the service is built, so anything reading Build.MANUFACTURER during create
        // sees samsung.
        ShadowBuild.setManufacturer("samsung");
        PhoneServiceStub phone = PhoneServiceStub.register();
        ServiceController<HiddenMenuService> controller = Robolectric.buildService(HiddenMenuService.class,
                new Intent("com.xm.daemon.start.control")).create().startCommand(0, 1);
        HiddenMenuService service = controller.get();

        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertTrue(service.configManager.hasKey("com.xm.daemon.IMEI"));
        assertTrue(service.configManager.hasPort(MosDaemon.port));
        assertTrue(service.configManager.hasKey(MosDaemon.socketName));
        // The static DMControlJNI.callback is expected to be set while the service runs and to be
        // cleared again by the stop intent.
        assertNotNull(DMControlJNI.callback);

        DMControlJNI.ControlBridgeCallback(1, 0, 0, 0, 0);
        // Idling the main looper after each callback runs whatever it posted there before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        // The first request recorded by the phone stub must match these exact bytes.
        assertArrayEquals(new byte[]{1, 1, 0, 8, 4, 1, 22, 0}, phone.requests.get(0));
        assertEquals("MENU MAIN", service.screenLines[0]);
        assertEquals("[2] ITEM MAIN.2", service.screenLines[2]);

        // The char '2' is widened to its int character code for this argument.
        DMControlJNI.ControlBridgeCallback(3, 0, '2', 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[1] ITEM 2.1", service.screenLines[1]);

        // Reuses the same controller and service instance with start id 2. Afterwards the registry
        // key is gone, the callback is cleared, and the service has stopped itself.
        controller.withIntent(new Intent("com.xm.daemon.stop.control")).startCommand(0, 2);
        assertFalse(service.configManager.hasKey("com.xm.daemon.IMEI"));
        assertNull(DMControlJNI.callback);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void startsWithoutAnImeiInTheFirstSlot() {
        // Only slot 0 is emptied; slot 1 keeps the IMEI set in resetDevice.
        shadowOf(app.getSystemService(TelephonyManager.class)).setImei(0, null);
        Robolectric.buildService(HiddenMenuService.class).create();
        // The second IMEI must still be stored even though the first slot had none.
        assertEquals("222222222222222", DeviceInfo.getImei2());
    }

    @Test
    public void handsIntentsToTheActiveMainDaemon() {
        // Makes isMainServiceActive true and also posts a message to a main-looper handler.
        DeviceInfo.startDaemon(app, "sm8550", new Handler(Looper.getMainLooper()));
        HiddenMenuService service = Robolectric.buildService(HiddenMenuService.class,
                new Intent("com.xm.daemon.stop.control")).create().startCommand(0, 1).get();

        // The handoff shows up in the application's started-service list, carrying the original
        // action. The service itself must not stop.
        Intent handed = shadowOf(app).getNextStartedService();
        assertEquals(MainService.class.getName(), handed.getComponent().getClassName());
        assertEquals("com.xm.daemon.stop.control", handed.getAction());
        assertFalse(shadowOf(service).isStoppedBySelf());
    }
}
