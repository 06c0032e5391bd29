// Stand-in for the ad plugin service's API: a plain replacement so that the SDK's code runs.
package com.xiaomi.ad.api;

/**
 * A native ad that the plugin makes: init with its ad unit, then load a request.
 */
public interface IPluginMimoNativeAd {

    void init(String upId, String appKey, IPluginMimoNativeAdListener listener);

    /** Loads an ad for a request in the form of AdRequest.toString(). */
    void load(String request);

    void destroy();
}
