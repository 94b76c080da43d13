/*
 * Loads native library "AudioMos" and declares native methods to connect, close and read a
 * version.
 */
package com.xm.daemon.emos;

public class AudioHALJNI {
    static {
        System.loadLibrary("AudioMos");
    }

    public native void Close();

    public native int Connect();

    public native String getVersion();

    public AudioHALJNI() {
    }
}
