/*
 * Main screen that wires up an audio-mode toggle, a USB diagnostic-port toggle and a toolbar tap
 * gesture that reveals hidden buttons. onCreate reads the current states and sets labels and
 * visibility. It also asks for exemption from battery optimization, unpacks USB port files into
 * the files directory and checks the license. Each toggle disables its button and re-enables it
 * inside runOnUiThread when its callback reports the new state. The tap counter, the reset
 * runnable and the long-click listener share touchCount and hiddenMenuArmed.
 */
package com.xm.daemon;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.audiodaemon.AudioController;
import shell.ShellExecutor;
import app.util.Logger;
import app.util.UsbDeployer;

import com.xm.daemon.emos.HiddenMenu;
import com.xm.daemon.emos.eMosInfoActivity;
import com.xm.daemon.license.LicenseService;

import java.io.File;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {

    /**
     * Counts single taps on the toolbar in the current window; it is zeroed by the delayed reset
     * and by revealHiddenButtons.
     */
    public int touchCount = 0;
    public boolean longPressed = false;
    public Handler handler = new Handler();
    public GestureDetector gestureDetector;

    /**
     * These are static, so the values outlive this activity instance; mosAudioMode holds the
     * routing last read or last returned by a toggle.
     */
    public static boolean mosAudioSupported = false;
    public static boolean mosAudioMode = false;
    public boolean dmPortOn;
    public Button mosInfoButton;
    public Button bandLockButton;

    public Toolbar toolbar;
    /**
     * Set once five taps land in one window; the next toolbar long click consumes it.
     */
    public boolean hiddenMenuArmed;

    /**
     * Runs 2 s after a toolbar touch-down, arms the menu if five or more taps were counted, then
     * queues a reset 1 s later. For example, five quick taps give touchCount 5 at 2 s, which arms
     * the menu, and the count returns to 0 at 3 s.
     */
    public Runnable resetTouchRunnable = new Runnable() {
        @Override
        public void run() {
            if (touchCount >= 5) {
                hiddenMenuArmed = true;
            }
            scheduleTouchResetDelayed();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.testModeButtons).setVisibility(View.GONE);

        // Initialize MOS audio support
        mosAudioSupported = AudioController.isEmosHal();

        // Without the eMOS HAL, the audio button is hidden and the background image is shown
        // instead.
        if (mosAudioSupported) {
            findViewById(R.id.btnMosAudio).setVisibility(View.VISIBLE);
            findViewById(R.id.img_main_background).setVisibility(View.GONE);
        } else {
            findViewById(R.id.btnMosAudio).setVisibility(View.GONE);
            findViewById(R.id.img_main_background).setVisibility(View.VISIBLE);
        }

        // When Use toolbar as Actionbar
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        setSupportActionBar(toolbar);    // 툴바를 액션바로 사용

        bandLockButton = findViewById(R.id.btnBandLock);

        mosInfoButton = findViewById(R.id.btnMosInfo);

        // Gesture
        gestureDetector = new GestureDetector(MainActivity.this, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(@NonNull MotionEvent event) {
                return false;
            }

            @Override
            public void onShowPress(@NonNull MotionEvent event) {

            }

            @Override
            public boolean onSingleTapUp(@NonNull MotionEvent event) {
                touchCount++;
                Logger.debug("[DBG/Touch]", "++ Touch Count : " + touchCount);
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, @NonNull MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(@NonNull MotionEvent event) {
                longPressed = true;
            }

            @Override
            public boolean onFling(MotionEvent e1, @NonNull MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
        toolbar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(@NonNull View view, @NonNull MotionEvent motionEvent) {
                // Every touch-down queues another check, so several may be pending at once; the
                // reset removes those still waiting.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // Check the tap count after 2 seconds
                    handler.postDelayed(resetTouchRunnable, 2000);
                }
                // When the detector reports the event as unhandled, the toolbar's own touch
                // handling still runs, so the long-click listener below can fire.
                return gestureDetector.onTouchEvent(motionEvent);
            }
        });
        toolbar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(@NonNull View view) {
                // The buttons are revealed only once the menu is armed, and the flag is cleared
                // right after. The return value is therefore false in both branches, so the long
                // click is never marked consumed.
                if (hiddenMenuArmed) {
                    revealHiddenButtons();
                    hiddenMenuArmed = false;
                }
                return hiddenMenuArmed;
            }
        });

        File recordFile = new File(Environment.getExternalStorageDirectory(), "XCAL-Mobile/Settings/Record/AmEng_NB_6s.wav");

        if (recordFile.exists()) {
            Logger.debug("XM-Daemon", "Permission - exist:" + recordFile.getPath());
        }

        if (recordFile.canRead()) {
            Logger.debug("XM-Daemon", "Permission - can read:" + recordFile.getPath());
        }

        // 배터리 최적화 해제
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The system prompt opens only while the app is still subject to battery optimization, so
        // later launches skip it once the exemption is granted.
        if (!pm.isIgnoringBatteryOptimizations(getPackageName())) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        }

        // MOS Audio
        // check the MOS audio routing status
        try {
            // Reads the initial routing state; if the query throws, the static keeps whatever
            // value it held before.
            mosAudioMode = AudioController.isCustomHal();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Button mosAudio = findViewById(R.id.btnMosAudio);
        if (mosAudioMode) {
            mosAudio.setText(R.string.audio_mode_mos);
        } else {
            mosAudio.setText(R.string.audio_mode_normal);
        }

        mosAudio.setOnClickListener(v -> {
            // The button stays disabled until the toggle callback returns, so a second click
            // cannot start an overlapping toggle.
            v.setClickable(false);
            v.setEnabled(false);

            // The current mode is passed so the controller knows which way to switch. A result of
            // "hal" means MOS routing is active; any other result means normal routing.
            AudioController.toggleAudioMode(mosAudioMode, (result, code) -> {
                runOnUiThread(() -> {
                    v.setClickable(true);
                    v.setEnabled(true);

                    if (result.equals("hal")) {
                        mosAudio.setText(R.string.audio_mode_mos);
                        mosAudioMode = true;
                    } else {
                        mosAudio.setText(R.string.audio_mode_normal);
                        mosAudioMode = false;
                    }
                });
            });
        });

        // DM Port
        Button dmOpen = findViewById(R.id.btnUSBDMOpen);

        dmPortOn = DmPortUtil.isUsbDmConfigured(this);

        dmOpen.setVisibility(DmPortUtil.isModelSupported(this) ? View.VISIBLE : View.GONE);
        dmOpen.setText(dmPortOn ? R.string.dm_port_on : R.string.dm_port_off);

        dmOpen.setOnClickListener(view -> {
            view.setClickable(false);
            view.setEnabled(false);

            // Requests the opposite of the last known state. isOn is the state read back after the
            // script runs, so dmPortOn and the label follow the device even if the switch failed.
            DmPortUtil.togglePortAsync(view.getContext(), !dmPortOn, isOn -> {
                runOnUiThread(() -> {
                    view.setClickable(true);
                    view.setEnabled(true);

                    dmPortOn = isOn;
                    dmOpen.setText(isOn ? R.string.dm_port_on : R.string.dm_port_off);
                });
            });
        });

        bandLockButton.setOnClickListener(view -> openHiddenMenu());

        UsbDeployer usbDeployer = new UsbDeployer();

        /* normal USB dm port */
        usbDeployer.unzipAsset(this, "DMLibs.zip", getFilesDir().getAbsolutePath() + File.separator + "libs");
        // Deploys the USB files into the files directory, which is where togglePortAsync looks for
        // its enable and disable scripts.
        usbDeployer.deployUsbFiles(this, getFilesDir().getAbsolutePath());

        // check the eMOS premium/basic license
        LicenseService.checkLicense(this);

        Intent mosInfoIntent = new Intent(this, eMosInfoActivity.class);
        mosInfoButton.setOnClickListener(view -> {
            startActivity(mosInfoIntent);
        });
    }

    @Override
    public void onPostResume() {
        // check the MOS audio routing status
        super.onPostResume();
        try {
            // Re-reads the primary audio HAL property on every resume, and a lowercased value
            // containing "custom" means MOS mode. A routing change made while the activity was
            // paused therefore shows up in the label.
            mosAudioMode = ShellExecutor.execute(new String[]{"getprop ro.hardware.audio.primary"},
                    0).toLowerCase(Locale.getDefault()).contains("custom");
        } catch (Exception e) {
            e.printStackTrace();
        }

        Button mosAudio = findViewById(R.id.btnMosAudio);
        if (mosAudioMode) {
            mosAudio.setText(R.string.audio_mode_mos);
        } else {
            mosAudio.setText(R.string.audio_mode_normal);
        }
    }

    public final void scheduleTouchResetDelayed() {
        // Uses a new Handler rather than the shared one, so removing resetTouchRunnable from the
        // shared handler cannot cancel this reset.
        new Handler().postDelayed(new Runnable() { // 1초 후 터치 카운트 및 핸들러 초기화
            @Override
            public void run() {
                Logger.debug("[DBG/Hidden]", "Enter resetTouchCountAndHandler ");
                touchCount = 0;
                handler.removeCallbacks(resetTouchRunnable); // 기존 핸들러 제거
            }
        }, 1000);
    }

    public final void revealHiddenButtons() {
        touchCount = 0;
        longPressed = false;
        bandLockButton.setVisibility(View.VISIBLE);
        mosInfoButton.setVisibility(View.VISIBLE);
        Logger.debug("[DBG/Hidden]", "Enter HiddenBtn ");
    }

    public void openHiddenMenu() {
        // The hidden menu receives a fixed string in the keyString extra and is started in a new
        // task.
        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.setClass(this, HiddenMenu.class);
        String key = "2263";
        mainIntent.putExtra("keyString", key);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(mainIntent);
    }
}
