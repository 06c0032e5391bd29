package com.miui.zeus.mimo.sdk.api;

/**
 * The caller's native ad, which sets how a SliderContainer refreshes.
 */
public interface IMimoNativeAd {

    /** Milliseconds between refreshes; 0 disables the refresh. */
    long getGlobalRefreshInterval();

    /** The ad unit's refresh count; 0 disables the refresh. */
    int getCirculationMaxTime(String adUnitId);
}
