/*
 * Loads native library "a_audio" on first use; its static callback only logs event and result.
 */
package com.xm.daemon.emos;

import app.util.Logger;

public enum AAudioApi {

    INSTANCE;

    static {
        System.loadLibrary("a_audio");
    }

    public static void AAudioCallback(int event, int result, int obj1, int obj2, int obj3) {
        Logger.debug("AUDIO-APP", "AAudioCallback() event:" + event + " result:" + result);

    }

}
