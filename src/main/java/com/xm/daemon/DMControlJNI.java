package com.xm.daemon;

import app.util.Logger;

public class DMControlJNI {

    public interface BridgeCallback {
        // control message event
        void onControlEvent(int uiEventType, int uiPayloadLen, int ullTimestamp, int serialFd, int logFd);
    }

    /**
     * Static, so every instance shares one callback and each set replaces it.
     */
    public static BridgeCallback callback;

    public void setCallback(BridgeCallback cb) {
        DMControlJNI.callback = cb;
    }

    /**
     * Clears whatever callback is set, whether or not it is cb.
     */
    public void clearCallback(BridgeCallback cb) {
        DMControlJNI.callback = null;
    }

    /**
     * Arguments pass on by position: uiReserved arrives as ullTimestamp, ullMagic as logFd.
     */
    public static void ControlBridgeCallback(int uiEventType, int uiPayloadLen, int uiReserved, int ullTimestamp, int ullMagic) {
        Logger.debug("HiddenMenuService", "ControlBridgeCallback()");
        if(DMControlJNI.callback != null) {
            DMControlJNI.callback.onControlEvent(uiEventType, uiPayloadLen,uiReserved, ullTimestamp, ullMagic);
        }
    }

    static {
        System.loadLibrary("dm-control");
    }

    public native int Start();

    public native void Stop();
}
