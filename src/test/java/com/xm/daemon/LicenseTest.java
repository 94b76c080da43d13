/*
 * Starts LicenseService under Robolectric with different intent actions and checks what it shows
 * and stores. A refused check goes through LicenseServerStub, whose answer reaches
 * LicenseActivity's dialog. The licence file ckservice.dat must be absent, or be removed, whenever
 * the check does not succeed.
 */
package com.xm.daemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.xm.daemon.license.LicenseActivity;
import com.xm.daemon.license.LicenseService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import app.util.PbeCipher;
import device.DeviceInfo;
import stubs.LicenseServerStub;

@RunWith(RobolectricTestRunner.class)
public class LicenseTest extends DeviceTest {

    private LicenseService start(Intent intent) {
        // Runs create and then one startCommand with start id 1, so onStartCommand sees the given
        // intent once.
        return Robolectric.buildService(LicenseService.class, intent).create().startCommand(0, 1).get();
    }

    @Test
    public void mainActionShowsTheForegroundNotification() {
        LicenseService service = start(new Intent(Intent.ACTION_MAIN));
        assertEquals("XM Daemon",
                shadowOf(service).getLastForegroundNotification().extras.getString("android.title"));
    }

    @Test
    public void refusedCheckShowsTheRefusalAndStoresNoLicence() throws Exception {
        // LicenseServerStub echoes the IMEI1 form field, so the IMEI set here must come back in
        // the dialog's message.
        DeviceInfo.setImeis("356938035643809", "");
        try (LicenseServerStub server = new LicenseServerStub()) {
            // The SERVER extra points the check at the local server's URL.
            start(new Intent(Intent.ACTION_CALL).putExtra("SERVER", server.url()));
            // The check completes asynchronously, so the test polls until LicenseService has
            // started an activity; the server stays open until then.
            waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        }
        Intent shown = nextStarted(LicenseActivity.class);
        // Building the activity from the exact intent it was started with hands it the server's
        // answer.
        LicenseActivity activity = Robolectric.buildActivity(LicenseActivity.class, shown).setup().get();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        String message = shadowOf(dialog).getMessage().toString();
        assertTrue(message.startsWith("The license check failed."));
        assertTrue(message.contains("1 License refused for IMEI 356938035643809"));
        // A refusal must leave no licence file behind.
        assertFalse(new File(app.getFilesDir(), "ckservice.dat").exists());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void licenceCheckFailsAndRemovesTheFileWithoutSuccess() throws Exception {
        // No licence file exists yet, so the check fails.
        assertFalse(LicenseService.checkLicense(app));

        try (FileOutputStream out = app.openFileOutput("ckservice.dat", 0)) {
            // Mode 0 is Context.MODE_PRIVATE; the file holds an encrypted answer that begins with
            // code 1.
            out.write(new PbeCipher().encrypt("YOUR_CIPHER_PASSWORD", "1 Refused").getBytes(StandardCharsets.UTF_8));
        }
        assertFalse(LicenseService.checkLicense(app));
        // A stored refusal both fails the check and deletes the file.
        assertFalse(new File(app.getFilesDir(), "ckservice.dat").exists());
    }
}
