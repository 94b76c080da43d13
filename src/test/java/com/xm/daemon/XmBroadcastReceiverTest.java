/*
 * Sends broadcasts to the app's own package and checks what its receiver does. A REQUEST naming a
 * package and a receiver class is answered with a RESPONSE carrying both IMEIs. BOOT_COMPLETED
 * starts the control service chosen for the device.
 */
package com.xm.daemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.util.List;

import device.DeviceInfo;

@RunWith(RobolectricTestRunner.class)
public class XmBroadcastReceiverTest extends DeviceTest {

    private List<Intent> responses(String packageName) {
        // setPackage keeps the broadcast within this app so that its own receiver gets it.
        app.sendBroadcast(new Intent("com.xm.daemon.REQUEST").setPackage(app.getPackageName())
                .putExtra("PACKAGE_NAME", packageName).putExtra("CLASS_NAME", "com.example.Receiver"));
        // Delivers the broadcast and runs the receiver before the results are read.
        shadowOf(Looper.getMainLooper()).idle();
        // getBroadcastIntents holds every broadcast sent so far, the request included, so only
        // RESPONSE actions are kept.
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.xm.daemon.RESPONSE".equals(i.getAction())).toList();
    }

    @Test
    public void requestIsAnsweredWithTheImeis() {
        List<Intent> sent = responses("com.example");

        assertEquals(1, sent.size());
        // The response is addressed to the CLASS_NAME given in the request.
        assertEquals("com.example.Receiver", sent.get(0).getComponent().getClassName());
        assertEquals("111111111111111", sent.get(0).getStringExtra("IMEI0"));
        assertEquals("222222222222222", sent.get(0).getStringExtra("IMEI1"));
    }

    @Test
    public void requestWithoutPackageNameSendsNothing() {
        // Each call reads all broadcasts sent so far, so the second check also covers the first.
        assertTrue(responses("").isEmpty());
        assertTrue(responses(null).isEmpty());
    }

    private Intent bootStartsService() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        // Both services are started with the same start.control action.
        assertEquals("com.xm.daemon.start.control", started.getAction());
        return started;
    }

    @Test
    public void bootStartsMainServiceOnSupportedDevices() {
        assertEquals(MainService.class.getName(), bootStartsService().getComponent().getClassName());
    }

    @Test
    public void bootOnSamsungDeploysDmFilesAndStartsHiddenMenuService() {
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setModel("SM-S918N");
        // Re-reads the build values changed above before the boot broadcast is sent.
        DeviceInfo.initialize();

        assertEquals(HiddenMenuService.class.getName(), bootStartsService().getComponent().getClassName());
        // On Samsung, boot also deploys the libs folder and the disable script.
        assertTrue(new File(app.getFilesDir(), "libs/README.txt").exists());
        assertTrue(new File(app.getFilesDir(), "dm_port.disable.sh").exists());
    }
}
