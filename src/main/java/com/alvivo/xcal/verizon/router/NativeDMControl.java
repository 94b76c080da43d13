package com.alvivo.xcal.verizon.router;

public class NativeDMControl {

    static {
        // Runs on first use of this class; a missing library throws UnsatisfiedLinkError.
        System.loadLibrary("DM-Ctrl");
    }

    public native int start(int data);

    public native int stop();

    public native int getStatus();

}
