package com.alvivo.base.common;

import android.app.Application;

import app.util.Logger;

public final class AppFrame extends Application {

    @Override
    public void onCreate() {
        // Framework setup in super.onCreate must finish before any app-level work here.
        super.onCreate();
        Logger.debug("XCKS", "");
    }

}
