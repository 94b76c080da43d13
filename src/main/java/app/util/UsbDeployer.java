/*
 * Copies content out of the APK's assets into a directory: whole zip assets, single files, and two
 * generated setprop scripts for the USB DM port. deployUsbFiles reads USB_DM_Port.ini through
 * UsbPortIni, looks up Build.MODEL, and writes the scripts only when that model has an enable
 * entry. unzipAsset and deployUsbFiles log an IOException and return. copyAsset passes it to its
 * caller.
 */
package app.util;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import usb.UsbPortIni;
import usb.UsbPortModels;

/** Puts the DM files of the app's assets on the device. */
public class UsbDeployer {

    private static final String TAG = "XM-Daemon";

    /** Unpacks the zip asset into dir. */
    public void unzipAsset(Context context, String asset, String dir) {
        File root = new File(dir);
        try (ZipInputStream zip = new ZipInputStream(context.getAssets().open(asset))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // Entry names resolve against root, so a nested name such as "a/b.txt" lands in
                // root/a.
                File target = new File(root, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    // Parents are created because a zip may list a file before its directory
                    // entry, or without one.
                    target.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(target)) {
                        // Copies only the current entry: the zip stream reports end of data at the
                        // entry's end, and getNextEntry then moves on.
                        copy(zip, out);
                    }
                }
            }
        } catch (IOException e) {
            Logger.error(TAG, "unzipAsset " + asset + ": " + e);
        }
    }

    /**
     * Writes dir/dm_port.enable.sh and dir/dm_port.disable.sh, which set sys.usb.config to this
     * model's entry in USB_DM_Port.ini; nothing for a model without a DM port.
     */
    public void deployUsbFiles(Context context, String dir) {
        try {
            UsbPortIni ini = new UsbPortIni(context.getAssets().open("USB_DM_Port.ini"));
            UsbPortModels.Model model = ini.get(Build.MODEL);
            // The parsed sections are dropped right after the single lookup; model keeps its own
            // two strings.
            ini.clear();
            // A model without an enable key gives null, and then no script is written. A missing
            // disable key gives "".
            if (model == null) {
                Logger.debug(TAG, "No DM port for " + Build.MODEL);
                return;
            }
            writeScript(new File(dir, "dm_port.enable.sh"), model.enable);
            writeScript(new File(dir, "dm_port.disable.sh"), model.disable);
        } catch (IOException e) {
            Logger.error(TAG, "deployUsbFiles: " + e);
        }
    }

    /** Copies the asset file into dir under its own name. */
    public static void copyAsset(Context context, String asset, String dir) throws IOException {
        // An asset name with folders, such as "bin/tool", is written to dir/bin/tool, which is why
        // the parents are created.
        File target = new File(dir, asset);
        target.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open(asset);
             OutputStream out = new FileOutputStream(target)) {
            copy(in, out);
        }
    }

    private static void writeScript(File file, String usbConfig) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(("setprop sys.usb.config " + usbConfig + "\n").getBytes(StandardCharsets.UTF_8));
        }
        // The executable flag is set only once the script's content is fully written and closed.
        file.setExecutable(true);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
