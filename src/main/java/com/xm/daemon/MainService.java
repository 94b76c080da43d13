/*
 * Long-running service that keeps a foreground notification, registers keys and ports in a
 * KeyStore, and starts device-specific daemons. onCreate goes foreground, builds the
 * DataStore/KeyStore pair and the playback controller, stores readable IMEIs, and deploys the MDN
 * script on supported devices. onStartCommand dispatches on three actions: start enables logging,
 * checks permissions, then starts the daemon or registers keys. Stop drops foreground and clears
 * the keys, and the third action passes audio parameters on. The shared handler, given to the
 * playback controller and to DeviceInfo.startDaemon, opens the permission screen on message 1010
 * and runs the MDN binary on 1011.
 */
package com.xm.daemon;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import java.io.IOException;

import app.audiodaemon.PlaybackController;
import device.DeviceInfo;
import shell.ShellExecutor;
import store.DataStore;
import store.KeyStore;
import store.ServiceCallback;
import util.BuildInfo;
import app.util.IniParser;
import app.util.Logger;
import app.util.UsbDeployer;

import daemon.device.DeviceInfoDaemon;
import daemon.device.MosDaemon;

public class MainService extends Service
{
    /**
     * Static, so one controller is shared across instances and replaced on every onCreate.
     */
    public static PlaybackController controller;
    /**
     * Guards startForegroundNotification so repeated start commands do not rebuild the
     * notification; stopForegroundNotification resets it.
     */
    public boolean foregroundStarted = false;
    public String serviceChannelId = "xm.daemon.service";
    public static int notificationId = 1;
    public static int permissionNotificationId = 2;
    public static String permissionChannelId = "xm.daemon.permission";

    public boolean enabled = false;
    public int retryCount = 0;

    public DataStore dataStore;
    public KeyStore keyStore;

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    public void showPermissionNotification() {
        var notificationHelper = NotificationManagerCompat.from(this);
        var notificationBuilder = new NotificationCompat.Builder(this, permissionChannelId);

        // FLAG_IMMUTABLE is required for PendingIntents on recent Android versions, and
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
        var pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, RequestPermissionActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        notificationBuilder.setContentTitle(getString(R.string.app_name))
                        .setContentText(getString(R.string.permission_not_grant))
                        .setContentIntent(pendingIntent)
                        .setWhen(System.currentTimeMillis() + 1000)
                        .setVibrate(new long[]{100, 250, 100, 250, 100, 250})
                        .setSmallIcon(R.drawable.router);
        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);

        // Returns silently when notifications cannot be posted, and the builder work above is
        // discarded.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        notificationHelper.notify(permissionNotificationId, notificationBuilder.build());
    }

    public void openPermissionActivity() {
        Intent intent = new Intent(this, RequestPermissionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void startForegroundNotification()
    {
        var pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, RequestPermissionActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        if (foregroundStarted)
        {
            return;
        }

        // Notification channels exist only from Android O onward, and the notification built below
        // names this channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(serviceChannelId, "Service", NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(serviceChannel);
        }

        var notificationBuilder = new NotificationCompat.Builder(this, serviceChannelId);
        notificationBuilder.setContentTitle(getString(R.string.app_name))
                        .setContentIntent(pendingIntent)
                        .setSmallIcon(R.drawable.router);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.setSound(null);
            notificationBuilder.setVibrate(null);
        }
        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);

        startForeground(notificationId, notificationBuilder.build());
        foregroundStarted = true;
    }

    /** 서비스가 중지될 때 호출 */
    public void stopForegroundNotification() {
        foregroundStarted = false;
        stopForeground(true);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        Logger.info("XM-Daemon", "onCreate");

        startForegroundNotification();

        dataStore = new DataStore();
        keyStore = new KeyStore(dataStore, new ServiceCallback(this));

        // handler is a field initializer, so it already exists here even though it is declared at
        // the end of the class.
        controller = new PlaybackController(this, handler);

        //xm.daemon.permission 노티 설정
        NotificationChannel channel = new NotificationChannel(permissionChannelId, "Permission", NotificationManager.IMPORTANCE_HIGH);
        NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);

        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            // getImei needs a privileged permission. Without it, a SecurityException lands in the
            // empty catch and no IMEIs are stored.
            @SuppressLint("HardwareIds") String imei1 = tm.getImei(0);
            Logger.debug("XM-Daemon", "imei1 =  " + imei1);
            @SuppressLint("HardwareIds") String imei2 = tm.getImei(1);
            Logger.debug("XM-Daemon", "imei2 =  " + imei2);

            // The pair is stored when at least one slot returned an IMEI, for example a device
            // where only imei1 is set.
            if (!TextUtils.isEmpty(imei1) || !TextUtils.isEmpty(imei2)) {
                DeviceInfo.setImeis(imei1, imei2);
            }
        } catch (SecurityException e) {
            /* IMEI must not be accessed due to the system permission */
        }

        if (DeviceInfo.isSupported()) {
            try {
                /* copy MDN script files */
                String path = getExternalFilesDir("shared").getAbsolutePath();
                UsbDeployer.copyAsset(this, "MDNInfo_v1.06", path);

                DeviceInfoDaemon.deployScript(path);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public void onDestroy()
    {
        Logger.debug("XM-Daemon", "onDestroy start");

        // Drops any queued message with what 1001 before the service goes away.
        handler.removeMessages(1001);

        super.onDestroy();

        Logger.debug("XM-Daemon", "onDestroy finish");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Logger.debug("XM-Daemon", "MainService:onStartCommand");

        // A null intent arrives when the system restarts the service after killing it; nothing is
        // started in that case.
        if (null == intent) {
            return super.onStartCommand(intent, flags, startId);
        }

        String action = intent.getAction();

        if( null == action ) {
            Logger.debug("XM-Daemon", "onStartCommand: no action");
            return super.onStartCommand(intent, flags, startId);
        }

        if (action.equals("com.xm.daemon.start.control")) {
            Logger.error("XM-Daemon","Main onStart");

            // The chipset name is forwarded to the device daemon and is null if the sender omitted
            // it.
            final String chipset = intent.getStringExtra("chipset");

            try {
                // Logging turns on when the debug property parses as a positive integer, such as
                // "1". An empty value is skipped, and a non-numeric one throws into the catch,
                // leaving logging as it was.
                final String logLevelOutput = ShellExecutor.execute(new String[]{"getprop inno.dmrouter.debug"}, 0);
                if (!logLevelOutput.isEmpty() && Integer.parseInt(logLevelOutput) > 0) {
                    Logger.setEnabled(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            startForegroundNotification();

            var recordAudioMissing = checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED;
            var missingPermission = false;
            // On API 33 and later, a missing notification or microphone permission counts as
            // missing; below that, only storage read access is checked.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { //Android API Level 33 (Android 13 Tiramisu) 이상
                missingPermission = checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED;
                missingPermission |= recordAudioMissing;
            } else {
                missingPermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
            }

            if (missingPermission) {
                Logger.debug("XM-Daemon", "onStartCommand - request permission");
                // Posts a notification rather than opening the request screen directly; the
                // notification is dropped if notifications themselves are not allowed.
                showPermissionNotification();
            }

            // Supported devices hand the chipset and handler to the device daemon. Other devices
            // register the IMEI key and the MOS daemon port directly, each only if absent, so
            // repeated starts do not add them twice.
            if (DeviceInfo.isSupported()) {
                DeviceInfo.startDaemon(this, chipset, handler);
            } else {
                if (!keyStore.hasKey("com.xm.daemon.IMEI")) {
                    keyStore.putKey("com.xm.daemon.IMEI");
                }

                if (!keyStore.hasPort(MosDaemon.port)) {
                    keyStore.putPort(MosDaemon.port);
                }
            }
        }
        else if (action.equals("com.xm.daemon.stop.control")) {
            Logger.error("XM-Daemon", "onStop");
            stopForegroundNotification();

            // Drops every registered key and port; the next start command repeats the
            // registration.
            keyStore.clearAll();
        }
        else if (action.equals("com.xm.daemon.audio.param")) {
            String params = intent.getStringExtra("param");
            // Only parameter strings containing "call" reach AudioManager.setParameters; null or
            // other strings are just logged.
            if (params == null || !params.contains("call")) {
                Logger.debug("XM-Daemon", "Invalid param");
            } else {
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                audioManager.setParameters(params);
            }
            startForegroundNotification();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The handler is created on the thread that constructs the service, so messages are handled
     * there. Returning true marks each message as handled.
     */
    public Handler handler = new Handler(msg -> {
        // 권한이 없을 때
        if (msg.what == 1010) {
            openPermissionActivity();
        } else if (msg.what == 1011) {
            /* get info by device model */
            if (DeviceInfo.isSupported()) {
                // Runs the MDN binary and parses its INI-style output. The keys are read from the
                // section named "NONE", and a missing key comes back as an empty string.
                String mdnInfo = DeviceInfoDaemon.runBinary();

                Logger.debug("XM-Daemon", BuildInfo.getVersion() + ", MDN Info:" + mdnInfo);

                IniParser parser = new IniParser();
                parser.parseString(mdnInfo);

                String imei1 = parser.getValue("NONE", "IMEI1", "");
                String imei2 = parser.getValue("NONE", "IMEI2", "");
                String imsi1 = parser.getValue("NONE", "IMSI1", "");
                String imsi2 = parser.getValue("NONE", "IMSI2", "");
                // Each pair is stored only when at least one value is non-empty, so a run that
                // yields nothing keeps the earlier values.
                if (!imei1.isEmpty() || !imei2.isEmpty()) {
                    DeviceInfo.setImeis(imei1, imei2);
                }
                if (!imsi1.isEmpty() || !imsi2.isEmpty()) {
                    DeviceInfo.setImsis(imsi1, imsi2);
                }
                // Keys are added only if absent, so repeated 1011 messages do not re-add them.
                if (!keyStore.hasKey("com.xm.daemon.IMEI")) {
                    keyStore.putKey("com.xm.daemon.IMEI");
                }
                if (!keyStore.hasKey("BlueBank.DM.Port")) {
                    keyStore.putKey("BlueBank.DM.Port");
                }
            }
        }

        return true;
    });
}
