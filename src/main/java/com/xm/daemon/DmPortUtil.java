/*
 * Turns a USB diagnostic port on or off by running root shell scripts, then reports the state that
 * results. togglePortAsync builds the paths of the two scripts under the app's files directory and
 * starts a thread for runPortScript. runPortScript runs one script, waits, then re-reads the USB
 * config property through isUsbDmConfigured. It passes that value to the callback on the worker
 * thread.
 */
package com.xm.daemon;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import shell.ShellExecutor;
import usb.UsbPortIni;
import usb.UsbPortModels;

public class DmPortUtil {
    public interface PortResultCallback {
        void onResult(final boolean status);
    }

    public static boolean isUsbDmConfigured(Context context) {
        try {
            final String state = ShellExecutor.execute(new String[]{"getprop sys.usb.config"}, 0);
            // This is a plain substring test on the getprop output, so "mtp,diag" matches, and a
            // failing command yields false.
            if (state.contains("diag")) return true;
            if (state.contains("dm")) return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static boolean isModelSupported(Context context) {
        boolean supported = false;
        try {
            InputStream inputStream = context.getAssets().open("USB_DM_Port.ini");
            UsbPortIni conf = new UsbPortIni(inputStream);

            // A model missing from the INI, or an IOException such as an absent asset, leaves the
            // result false.
            UsbPortModels.Model model = conf.get(Build.MODEL);
            if (model != null) {
                supported = true;
            }
            conf.clear();
        } catch (IOException ignored) {
        }

        return supported;
    }

    public static void runPortScript(boolean status, final String enableCmd, final String disableCmd, final PortResultCallback callback, Context context) {
        try {
            if (status) {
                ShellExecutor.execute(new String[]{"su -c " + enableCmd}, 0);
            } else  {
                ShellExecutor.execute(new String[]{"su -c " + disableCmd}, 0);
            }

            // Gives the USB config time to settle before it is read back. Non-IO exceptions,
            // including an interrupt during the sleep, are rethrown and skip the callback.
            Thread.sleep(1000);
        } catch (IOException ignored) {
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        callback.onResult(DmPortUtil.isUsbDmConfigured(context));
    }

    public static void togglePortAsync(Context context, boolean status, PortResultCallback callback) {
        String enableCmd = context.getFilesDir().getAbsolutePath() + File.separator + "dm_port.enable.sh";
        String disableCmd = context.getFilesDir().getAbsolutePath() + File.separator + "dm_port.disable.sh";

        new Thread(() -> DmPortUtil.runPortScript(status, enableCmd, disableCmd, callback, context)).start();
    }
}
