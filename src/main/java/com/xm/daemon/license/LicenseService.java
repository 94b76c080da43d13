/*
 * Runs a license check as an Android service. An ACTION_MAIN start puts the service in the
 * foreground and logs device identifiers. An ACTION_CALL start with a "SERVER" extra spawns a
 * worker thread that sends those identifiers to the server and shows the answer in LicenseActivity
 * via the main thread. When the answer starts with '0', the thread also stores it encrypted in
 * ckservice.dat, leaves the foreground, unpacks DMLibs.zip into files/libs and calls
 * DeviceInfo.initOnBoot. LicenseChecker later reads ckservice.dat from two paths and reports a
 * license when either one decrypts to text containing "Success".
 */
package com.xm.daemon.license;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import app.util.PbeCipher;
import app.util.Logger;

import device.DeviceInfo;

import app.util.SystemProps;
import app.util.UsbDeployer;

import license.NotificationHelper;
import license.ServerClient;

public final class LicenseService extends Service {
    /**
     * ID passed to startForeground; stopForeground(true) later removes the notification posted
     * under it.
     */
    public final int notificationId = 1000;

    /**
     * Shared checker instance, so checkLicense can be called with only a Context and no running
     * service.
     */
    public static final LicenseChecker Companion = new LicenseChecker();

    public static final boolean checkLicense(Context context) {
        return Companion.isLicensed(context);
    }

    /**
     * Runs on the worker thread created by startCheck, so the blocking server call stays off the
     * main thread.
     */
    public static final void runLicenseCheck(LicenseService this$0, String server) {
        Logger.d("XCKS", SystemProps.getLogPrefix() + ", Start");
        ServerClient svr = new ServerClient();

        // 서버에 전송 후, 결과를 받는다
        String result = svr.sendRequest(
                this$0.getApplicationContext(), server,
                SystemProps.INSTANCE.getImei1(),
                SystemProps.INSTANCE.getImei2(),
                SystemProps.INSTANCE.getMac(),
                SystemProps.INSTANCE.getAndroidVersion(),
                SystemProps.INSTANCE.getOriginBaseband(),
                SystemProps.INSTANCE.getWorkedBaseband());

        // UI 표시는 메인 쓰레드에서 해야 한다
        new Handler(Looper.getMainLooper()).post(() -> showResult(this$0, result));

        //  결과가 성공인 경우만 저장
        if (result.charAt(0) == '0') {
            try {
                // MODE_PRIVATE replaces any earlier file; LicenseChecker.isLicensed reads it back
                // with the same password.
                FileOutputStream ops = this$0.getApplicationContext().openFileOutput("ckservice.dat", Context.MODE_PRIVATE);
                OutputStreamWriter osw = new OutputStreamWriter(ops);

                PbeCipher pbe = new PbeCipher();
                String enc = pbe.encrypt("YOUR_CIPHER_PASSWORD", result);
                pbe.decrypt("YOUR_CIPHER_PASSWORD", enc);

                osw.write(enc);
                // Closing flushes the writer's buffer into the file; the encrypted text may not
                // reach disk without it.
                osw.close();

                // stopSelf ends the service but not this thread, so the unpacking and
                // initialisation below still run.
                this$0.stopForegroundService();

                UsbDeployer usbDeployer = new UsbDeployer();
                usbDeployer.unzipAsset(this$0, "DMLibs.zip",
                        this$0.getFilesDir().getAbsolutePath() + File.separator + "libs");

                try {
                    DeviceInfo.initOnBoot(this$0);
                } catch (Exception e) {
                    // The wrapped failure is caught by the outer catch below and only logged; the
                    // license file written above stays in place.
                    throw new RuntimeException(e);
                }

                Logger.d("XCKS", SystemProps.getLogPrefix() + ", RESULT: " + result);
            } catch (Exception e) {
                Logger.e("XCKS", SystemProps.getLogPrefix() + ", " + e.getLocalizedMessage());
            }
        } else {
            Logger.d("XCKS", SystemProps.getLogPrefix() + ", RESULT: " + result);
        }
        Logger.d("XCKS", SystemProps.getLogPrefix() + ", End");
    }

    /**
     * 서버로 부터 수신 후, 결과를 보여준다
     */
    public static final void showResult(LicenseService this$0, String result) {
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a Service
        // context rather than from an Activity.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setClass(this$0.getApplicationContext(), LicenseActivity.class);
        i.putExtra("RESULT", result);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        this$0.startActivity(i);
    }

    /**
     * 서버로 전송한다
     */
    public final void startCheck(String server) {
        // Each call starts a new thread, so repeated ACTION_CALL starts run their checks in
        // parallel.
        new Thread(() -> runLicenseCheck(this, server)).start();
    }

    /**
     * 포그라운드 notification을 보여준다
     */
    public final void showForegroundNotification() {
        Notification notification = NotificationHelper.INSTANCE.buildNotification(this);
        startForeground(notificationId, notification);
    }

    /**
     * notification을 제거하고, 서비스를 종료한다
     */
    public final void stopForegroundService() {
        // true also removes the foreground notification.
        stopForeground(true);
        stopSelf();
    }

    /**
     * 생성 시 호출된다
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d("XCKS", SystemProps.getLogPrefix());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d("XCKS", SystemProps.getLogPrefix());
    }

    /**
     * 바인딩은 지원하지 않으므로 null 을 반환한다
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 서비스 시작 요청을 처리한다
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // intent is null when the system recreates this sticky service, so every access checks it
        // first.
        Logger.d("XCKS", SystemProps.getLogPrefix() + ", Start, Action: " + (intent != null ? intent.getAction() : null));

        String action = (intent != null ? intent.getAction() : null);
        if (Intent.ACTION_MAIN.equals(action)) {
            showForegroundNotification();

            Logger.d("XCKS", SystemProps.getLogPrefix() + ", " +
                    "IMEI1: " + SystemProps.INSTANCE.getImei1()
                    + ", IMEI2: " + SystemProps.INSTANCE.getImei2()
                    + ", MAC: " + SystemProps.INSTANCE.getMac()
                    + ", ANDROID_VERSION: " + SystemProps.INSTANCE.getAndroidVersion());
            Logger.d("XCKS", SystemProps.getLogPrefix() + ", " +
                    "ORIGIN_BASEBAND: " + SystemProps.INSTANCE.getOriginBaseband()
                    + ", " + "WORKED_BASEBAND: " + SystemProps.INSTANCE.getWorkedBaseband());
        } else if (Intent.ACTION_CALL.equals(action)) {
            String server = intent != null ? intent.getStringExtra("SERVER") : null;
            // An ACTION_CALL intent without a SERVER extra throws NullPointerException here,
            // before any thread starts.
            Objects.requireNonNull(server);

            startCheck(server);
            Logger.d("XCKS", SystemProps.getLogPrefix() + ", End");
        }

        Logger.d("XCKS", SystemProps.getLogPrefix() + ", End");
        // START_STICKY lets the system recreate the service after it is killed, delivering a null
        // intent.
        return START_STICKY;
    }

    public static final class LicenseChecker {
        public LicenseChecker() {
        }

        /**
         * 라이선스를 확인한다
         */
        public final boolean isLicensed(Context context) {
            boolean rc = false;
            try {
                // The second path swaps "/user/0/" for "/data/" in the files directory:
                // /data/user/0/pkg/files/ becomes /data/data/pkg/files/ckservice.dat.
                String path2 = (context.getFilesDir().getAbsolutePath() + "/").replace("/user/0/", "/data/") + "ckservice.dat";
                FileInputStream ips = context.getApplicationContext().openFileInput("ckservice.dat");
                // Both files must open; if either is missing, the IOException skips both checks
                // and rc stays false.
                FileInputStream istream2 = new FileInputStream(path2);
                // Each buffer is sized from available() and filled by a single read call.
                byte[] buffer = new byte[ips.available()];
                byte[] buffer2 = new byte[istream2.available()];
                ips.read(buffer);
                istream2.read(buffer2);

                Charset charset = StandardCharsets.UTF_8;
                String str = new String(buffer, charset);

                charset = StandardCharsets.UTF_8;
                String str2 = new String(buffer2, charset);
                PbeCipher pbe = new PbeCipher();
                String dec = pbe.decrypt("YOUR_CIPHER_PASSWORD", str);
                String dec2 = pbe.decrypt("YOUR_CIPHER_PASSWORD", str2);

                // The first file is checked first; the second is consulted only when the first
                // lacks "Success".
                if (dec.contains("Success")) {
                    rc = true;
                } else {
                    if (dec2.contains("Success")) {
                        rc = true;
                    }
                }
                ips.close();
                istream2.close();
            } catch (IOException e) {
                Logger.d("License", "(Err) No License " + e);
            }

            if (!rc) {
                Logger.d("License", "(E) No License? ");
                // Deleting the file under getFilesDir makes later checks fail as soon as they try
                // to open it.
                File f = new File(context.getFilesDir().getAbsolutePath(), "ckservice.dat");
                f.delete();
            }
            return rc;
        }
    }
}
