/*
 * Callback through which the SDK reports a failed native ad load back to the caller.
 */
package com.miui.zeus.mimo.sdk.api;

public interface IMimoNativeAdListener {

    void onAdLoadFailed(IMimoNativeAd nativeAd);
}
