package com.miui.zeus.utils.device;

import android.content.Context;
import android.os.Looper;

public final class DeviceUtils {

    private DeviceUtils() {
    }

    /** The screen width in pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** The screen height in pixels. */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Throws when called on the main thread, for work that must stay off it. */
    public static void checkNotMainThread() {
        if (isMainThread()) {
            throw new IllegalStateException("must not run on the main thread");
        }
    }
}
