package com.miui.zeus.mimo.sdk.api;

/**
 * The caller's native ad, which sets how a SliderContainer refreshes.
 */
public interface IMimoNativeAd {

    /** Milliseconds between refreshes; 0 disables the refresh. */
    long getGlobalRefreshInterval();

    /** How many new ads the ad unit may show; 0 disables the refresh. */
    int getCirculationMaxTime(String adUnitId);
}
