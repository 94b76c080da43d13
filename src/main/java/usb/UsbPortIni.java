package usb;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import app.util.IniParser;

/** USB_DM_Port.ini: one [model] section per supported model with enable= and disable=. */
public class UsbPortIni {

    private IniParser ini = new IniParser();

    public UsbPortIni(InputStream in) throws IOException {
        // Takes over the stream and closes it, even when reading fails.
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = stream.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // The whole file is read into memory and decoded as UTF-8.
            ini.parseString(new String(out.toByteArray(), StandardCharsets.UTF_8));
        }
    }

    /** The model's configurations, or null when the model has no DM port. */
    public UsbPortModels.Model get(String model) {
        // The section must equal the model name exactly. enable= decides whether there is a DM
        // port, and disable= defaults to "".
        String enable = ini.getValue(model, "enable", null);
        if (enable == null) {
            return null;
        }
        return new UsbPortModels.Model(enable, ini.getValue(model, "disable", ""));
    }

    public void clear() {
        // Drops the parsed file. After this, get returns null for every model.
        ini = new IniParser();
    }
}
