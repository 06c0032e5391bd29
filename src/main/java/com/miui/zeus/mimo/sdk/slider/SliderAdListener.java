package com.miui.zeus.mimo.sdk.slider;

import android.view.View;

import com.miui.zeus.logging.Logger;
import com.miui.zeus.utils.GlobalHolder;
import com.xiaomi.ad.api.IPluginMimoNativeAd;
import com.xiaomi.ad.api.IPluginMimoNativeAdListener;

/**
 * Receives one plugin ad's load result. A loaded ad becomes the container's pendingAd and its view
 * goes to the container's uiUpdateTask on the main thread.
 */
final class SliderAdListener implements IPluginMimoNativeAdListener {
    private static final String TAG = "SliderAdListener";

    private SliderContainer container;
    private IPluginMimoNativeAd ad;

    SliderAdListener(SliderContainer container, IPluginMimoNativeAd ad) {
        this.container = container;
        this.ad = ad;
    }

    @Override
    public final void onAdLoaded(View view) {
        container.pendingAd = ad;
        container.uiUpdateTask.setView(view);
        GlobalHolder.getMainHandler().post(container.uiUpdateTask);
    }

    @Override
    public final void onAdFailed(String message) {
        Logger.error(TAG, "load failed: " + message);
        container.adListener.onAdLoadFailed(container.nativeAd);
    }
}
