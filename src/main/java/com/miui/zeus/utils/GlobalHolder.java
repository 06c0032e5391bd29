/*
 * Process-wide statics: the stored application Context and two handlers made on first use. One
 * handler runs on the main looper, the other on a single background HandlerThread that is started
 * once and then kept.
 */
package com.miui.zeus.utils;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Holds the application Context and the SDK's handlers. The host calls setApplicationContext
 * first, before any SDK view is made.
 */
public final class GlobalHolder {
    private static Context sContext;
    private static Handler sMainHandler;
    private static Handler sBackgroundHandler;

    private GlobalHolder() {
    }

    public static void setApplicationContext(Context context) {
        // Stores the application Context rather than the passed one, so an Activity passed here,
        // as the tests do, is not what the static field holds.
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }

    public static synchronized Handler getMainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }

    /**
     * Synchronized so that concurrent first calls start only one thread and make one handler;
     * later calls reuse them.
     */
    public static synchronized Handler getBackgroundHandler() {
        if (sBackgroundHandler == null) {
            HandlerThread thread = new HandlerThread("GlobalHolder");
            thread.start();
            sBackgroundHandler = new Handler(thread.getLooper());
        }
        return sBackgroundHandler;
    }
}
