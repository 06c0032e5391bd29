// Stand-in for the ad plugin service's API: a plain replacement so that the SDK's code runs.
package com.xiaomi.ad.api;

import android.view.View;

/**
 * Told on the main thread how a plugin ad's load ended.
 */
public interface IPluginMimoNativeAdListener {

    void onAdLoaded(View view);

    void onAdFailed(String message);
}
