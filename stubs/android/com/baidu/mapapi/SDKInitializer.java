/* Stand-in for the Baidu map SDK's SDKInitializer, written for this app's build: keeps the application context for GeoCoder. */
package com.baidu.mapapi;

import android.content.Context;

public final class SDKInitializer {
    private static Context sContext;

    private SDKInitializer() {
    }

    public static void initialize(Context context) {
        Context app = context.getApplicationContext();
        sContext = app != null ? app : context;
    }

    /** The context given to initialize(), or null before it is called. */
    public static Context getContext() {
        return sContext;
    }
}
