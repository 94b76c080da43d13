/*
 * On creation, the activity starts two background socket reads against local ports. Each reply is
 * turned into space-separated uppercase hex text and handed back on the UI thread to parseVersion.
 * parseVersion rebuilds the bytes, checks the little-endian length header and shows the characters
 * of a fixed data slice in the editVersion field. It also connects an AudioHALJNI object, shows
 * its version string in a second field and closes it. Both tasks write into the same editVersion
 * view, so whichever accepted reply is parsed later stays on screen.
 */
package com.xm.daemon.emos;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.xm.daemon.R;

import base.BaseActivity;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

public class eMosInfoActivity extends BaseActivity {
    private static final String TAG_MOS = "[TCP_MOS]";

    public final int firstPort = 5542;
    public final int secondPort = 5547;

    public Socket socket = null;

    public class PortQueryTask extends AsyncTask<Integer, Void, String> {
        public int port;

        @Override
        public String doInBackground(Integer... params) {
            BufferedInputStream in = null;
            Socket socket = null;

            port = params[0];
            String data = null;

            try {
                socket = new Socket(InetAddress.getLocalHost(), port);
                Log.d(TAG_MOS, "ConnectServer : " + port);

                in = new BufferedInputStream(socket.getInputStream());
                StringBuilder builder = new StringBuilder();
                byte[] buffer = new byte[1024];
                int len;
                // The loop ends at end of stream, or after any chunk once no more bytes are
                // buffered, so it does not wait for the peer to close the connection.
                while ((len = in.read(buffer)) != -1) {
                    for (int i = 0; i < len; i++) {
                        // Each byte becomes two hex digits and a space, e.g. byte -1 gives "FF ",
                        // so N bytes give 3N characters ending in a space.
                        builder.append(String.format("%02X ", buffer[i]));
                    }
                    if (in.available() == 0) break;
                }

                // data stays null if connecting or reading throws, and is an empty string when the
                // stream ends with nothing read.
                data = builder.toString();
            } catch (Exception e) {
                Log.e(TAG_MOS, "Error : " + e.toString());
            } finally {
                if (socket != null) {
                    try {
                        Log.d(TAG_MOS, "Close Socket : " + port + " Data : " + data);
                        socket.close();
                    } catch (IOException e) {
                        Log.e(TAG_MOS, "Error while closing socket: " + e.getMessage());
                    }
                }
            }

            return data;
        }

        @Override
        public void onPostExecute(String data) {
            // null marks a connection or read error; an empty reply is passed as the text "null",
            // which parseVersion drops at once.
            if (data != null) {
                if (data.length() > 0) {
                    parseVersion(data, port);
                } else {
                    parseVersion("null", port);
                }
            } else {
                Log.e(TAG_MOS, "TCp Network Error : " + port);
            }
        }
    }

    public void parseVersion(final String strBuffer, final int port) {
        if (strBuffer.contains("null")) return;

        // split discards the trailing empty piece left by the final space, so "2C 00 " yields two
        // hex values.
        String[] hexValues = strBuffer.split(" ");
        byte[] bytes = new byte[hexValues.length];
        for (int i = 0; i < hexValues.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hexValues[i], 16);
        }
        if (bytes.length < 6) return;

        // The first two bytes hold the total reply length, low byte first: 2C 00 gives 44.
        int size = ((bytes[1] & 0xFF) << 8) | (bytes[0] & 0xFF);
        // A reply cut short, or too short to hold the engine code (data bytes 16 to 35), shows nothing
        if (size < 44 || size > bytes.length) return;
        int index = 6;

        byte index1 = bytes[2];
        byte index2 = bytes[3];
        byte index3 = bytes[4];
        byte index4 = bytes[5];

        Log.d(TAG_MOS, "index : " + index + " Size : " + size);

        // Data starts after the 6 header bytes and leaves out the last 2. Size 44 gives 36 data
        // bytes from offsets 6 to 41, and EndByte takes offsets 42 and 43.
        byte[] dataBytes = new byte[size - 8];
        System.arraycopy(bytes, index, dataBytes, 0, size - 8);
        byte[] EndByte = new byte[2];
        System.arraycopy(bytes, size - 2, EndByte, 0, 2);

        // 앞의 17 바이트는 읽기만 하고 사용하지 않는다
        for (int i = 0; i < 17; i++) {
            byte value = dataBytes[i];
        }

        StringBuilder engCode = new StringBuilder();
        // Data bytes 16 to 35 (reply offsets 22 to 41) are read as one-byte characters, with zero
        // bytes skipped.
        for (int i = 16; i < 36; i++) {
            if (dataBytes[i] != 0) {
                engCode.append((char) dataBytes[i]);
            }
        }

        String engineCode = engCode.toString();

        TextView edit = findViewById(R.id.editVersion);
        edit.setText(engineCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_emos_version);

        Log.d(TAG_MOS, " ---- Create Mos Info ----");

        // Two separate task objects, because each holds its own port for parseVersion.
        new PortQueryTask().execute(firstPort);
        new PortQueryTask().execute(secondPort);

        // The calls run in the order Connect, getVersion, Close on the UI thread.
        AudioHALJNI halJni = new AudioHALJNI();
        halJni.Connect();

        String strHalVer = halJni.getVersion();
        TextView textView = findViewById(R.id.tvHalVersion);

        textView.setText(strHalVer);

        halJni.Close();
    }
}
