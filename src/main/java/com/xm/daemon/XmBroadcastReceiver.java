/*
 * Handles two broadcasts: an IMEI request, answered with a broadcast aimed at the component the
 * sender names, and boot completion. On boot, supported devices start MainService with the start
 * action and return. Other devices unpack the USB port files and initialise device info directly.
 */
package com.xm.daemon;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;

import device.DeviceInfo;
import app.util.Logger;
import app.util.UsbDeployer;

public class XmBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        Logger.error("XM-Daemon", "XmBroadcastReceiver::onReceive action=" + action);

        // Intents without an action are ignored, and actions other than these two fall through
        // with no effect.
        if (action == null) {
            return;
        }

        if (action.equals("com.xm.daemon.REQUEST")) {
            sendImeiResponse(context, intent);
        } else {
            if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
                onBootCompleted(context, intent);
            }
        }
    }

    /**
     * Sends the device IMEIs to the component named in the request.
     * @param context the context
     * @param intent the intent
     */
    public final void sendImeiResponse(Context context, Intent intent) {
        String packagename = intent.getStringExtra("PACKAGE_NAME");
        String classname = intent.getStringExtra("CLASS_NAME");

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        Intent responseintent = new Intent();
        responseintent.setAction("com.xm.daemon.RESPONSE");
        // Lets the reply reach a target package that is in the stopped state.
        responseintent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        @SuppressLint("HardwareIds") String imei0 = tm.getImei(0);
        @SuppressLint("HardwareIds") String imei1 = tm.getImei(1);

        responseintent.putExtra("IMEI0", imei0);
        responseintent.putExtra("IMEI1", imei1);

        if (!TextUtils.isEmpty(packagename) && !TextUtils.isEmpty(classname)) {
            responseintent.setComponent(new ComponentName(packagename, classname));
            // The reply is sent only when both names are present, and only to a receiver holding
            // INTERNET; otherwise the IMEIs are read but nothing is sent.
            context.sendBroadcast(responseintent, Manifest.permission.INTERNET);
        }
    }

    /**
     * Called after boot completion.
     */
    public final void onBootCompleted(Context context, Intent intent)
    {
        // Supported devices only start the service; the file deployment below runs on all other
        // devices.
        if (DeviceInfo.isSupported()) {
            Intent service_intent = new Intent(context, MainService.class);
            service_intent.setAction("com.xm.daemon.start.control");

            context.startService(service_intent);

            return;
        }

        UsbDeployer usbDeployer = new UsbDeployer();

        usbDeployer.unzipAsset(context, "DMLibs.zip", context.getFilesDir().getAbsolutePath() + File.separator + "libs");
        usbDeployer.deployUsbFiles(context, context.getFilesDir().getAbsolutePath());

        try {
            // Any failure here is rethrown unchecked, which fails the receiver.
            DeviceInfo.initOnBoot(context);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
