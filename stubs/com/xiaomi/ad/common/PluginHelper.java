// Stand-in for the ad plugin service: a plain replacement so that the SDK's code runs.
package com.xiaomi.ad.common;

import com.xiaomi.ad.api.IPluginMimoNativeAd;

public final class PluginHelper {
    private static final PluginHelper INSTANCE = new PluginHelper();

    private PluginHelper() {
    }

    public static PluginHelper getInstance() {
        return INSTANCE;
    }

    /** Called off the main thread. The stand-in has no plugin to load and returns its own ad. */
    public IPluginMimoNativeAd createPluginMimoNativeAdProxyBlocked() {
        return new PluginMimoNativeAd();
    }
}
