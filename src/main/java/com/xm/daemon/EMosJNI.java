package com.xm.daemon;

import app.util.Logger;

public class EMosJNI {

    static {
        System.loadLibrary("emos");
    }

    /**
     * Entry point for native code; it only logs, ignoring every argument.
     */
    public static void PlayEventCallback(int uiEventType, int uiPayloadLen, int uiReserved, int ullTimestamp, int ullMagic) {
        Logger.debug("EMosJNI", "PlayEventCallback()");
    }

    public static void RecordEventCallback(int uiEventType, int uiPayloadLen, int uiReserved, int ullTimestamp, int ullMagic) {
        Logger.debug("EMosJNI", "RecordEventCallback()");
    }

    public native void playStop();

    public native int play(String path);
}
