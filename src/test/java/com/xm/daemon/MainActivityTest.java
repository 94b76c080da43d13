/*
 * Opens MainActivity with the launcher intent and checks which controls it shows on different
 * devices, what it deploys into the files directory, and how its buttons change device properties.
 * Properties are set and read through sh, inherited from DeviceTest, with setprop and getprop
 * commands. The switch buttons finish their work asynchronously, so tests poll with waitFor until
 * a button is enabled again and shows its new text.
 */
package com.xm.daemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends DeviceTest {

    private ActivityController<MainActivity> open() {
        // Gives the activity the same intent the launcher would send for this package.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup();
    }

    private static Button button(MainActivity activity, int id) {
        return activity.findViewById(id);
    }

    /** The threads that change the button's text; a view may only be changed on the main thread. */
    private static List<Thread> textWriters(Button button) {
        // A copy-on-write list lets the listener add entries from any thread while the test thread
        // reads it.
        List<Thread> writers = new CopyOnWriteArrayList<>();
        button.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Records every text change, so a list with one entry also shows the text was set
                // exactly once.
                writers.add(Thread.currentThread());
            }
        });
        return writers;
    }

    @Test
    public void mainScreenShowsSwitchesAndDeploysDmFiles() throws Exception {
        // With this model both switches are shown, while the default model used by the next test
        // shows no DM control.
        ShadowBuild.setModel("Pixel 7");
        MainActivity activity = open().get();

        assertEquals(View.VISIBLE, button(activity, R.id.btnMosAudio).getVisibility());
        // The background image stays hidden while the switches are shown.
        assertEquals(View.GONE, activity.findViewById(R.id.img_main_background).getVisibility());
        assertEquals("MOS Audio: OFF", button(activity, R.id.btnMosAudio).getText().toString());
        assertEquals(View.VISIBLE, button(activity, R.id.btnUSBDMOpen).getVisibility());
        assertEquals("USB DM Port: OFF", button(activity, R.id.btnUSBDMOpen).getText().toString());
        assertTrue(new File(activity.getFilesDir(), "libs/README.txt").exists());
        File enable = new File(activity.getFilesDir(), "dm_port.enable.sh");
        // The enable script's content must match exactly, and it must be executable so it can be
        // run.
        assertEquals("setprop sys.usb.config diag,serial_cdev,rmnet_gsi,adb\n", Files.readString(enable.toPath()));
        assertTrue(enable.canExecute());
    }

    @Test
    public void deviceWithoutHalOrDmPortShowsTheBackgroundOnly() throws Exception {
        // An empty audio HAL property, together with the default model, hides both switches and
        // skips writing the DM scripts.
        sh("setprop ro.hardware.audio.primary ''");
        MainActivity activity = open().get();

        assertEquals(View.GONE, button(activity, R.id.btnMosAudio).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_main_background).getVisibility());
        assertEquals(View.GONE, button(activity, R.id.btnUSBDMOpen).getVisibility());
        assertFalse(new File(activity.getFilesDir(), "dm_port.enable.sh").exists());
    }

    @Test
    public void mosAudioButtonSwitchesTheHalAndResumeReadsItBack() throws Exception {
        ActivityController<MainActivity> controller = open();
        Button mos = button(controller.get(), R.id.btnMosAudio);

        mos.performClick();
        // Both conditions are required, so a button that is still busy or still shows its old
        // label keeps the wait going.
        waitFor(() -> mos.isEnabled() && mos.getText().toString().equals("MOS Audio: ON"));
        // ON corresponds to the audio HAL property reading custom, and OFF to default.
        assertEquals("custom", sh("getprop ro.hardware.audio.primary"));

        mos.performClick();
        waitFor(() -> mos.isEnabled() && mos.getText().toString().equals("MOS Audio: OFF"));
        assertEquals("default", sh("getprop ro.hardware.audio.primary"));

        // The property is changed without the activity's knowledge, so resume must read it back
        // rather than keep its last label.
        sh("setprop ro.hardware.audio.primary custom");
        controller.pause().resume();
        assertEquals("MOS Audio: ON", mos.getText().toString());
    }

    @Test
    public void dmPortButtonRunsTheEnableScript() throws Exception {
        ShadowBuild.setModel("Pixel 7");
        Button dm = button(open().get(), R.id.btnUSBDMOpen);
        // The listener is added after setup, so only the text change caused by the click is
        // recorded.
        List<Thread> writers = textWriters(dm);

        dm.performClick();
        waitFor(() -> dm.isEnabled() && dm.getText().toString().equals("USB DM Port: ON"));
        // The value from the enable script is now in sys.usb.config.
        assertEquals("diag,serial_cdev,rmnet_gsi,adb", sh("getprop sys.usb.config"));
        // Exactly one text change, made on the main looper's thread.
        assertEquals(List.of(Looper.getMainLooper().getThread()), writers);
    }

    @Test
    public void fiveTapsThenLongPressRevealHiddenButtons() {
        MainActivity activity = open().get();
        // Each tap is a DOWN and an UP at the same point, 10 ms apart.
        for (int i = 0; i < 5; i++) {
            long now = SystemClock.uptimeMillis();
            activity.toolbar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
            activity.toolbar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 10, 10, 0));
        }
        // A long press straight after the taps must not reveal the buttons yet.
        activity.toolbar.performLongClick();
        assertEquals(View.GONE, activity.bandLockButton.getVisibility());

        // After two seconds of main-looper time, the same long press reveals both hidden buttons.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.toolbar.performLongClick();
        assertEquals(View.VISIBLE, activity.bandLockButton.getVisibility());
        assertEquals(View.VISIBLE, activity.mosInfoButton.getVisibility());
        assertEquals("Band Lock", activity.bandLockButton.getText().toString());
    }
}
