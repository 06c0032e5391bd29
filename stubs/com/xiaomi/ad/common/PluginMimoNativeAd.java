// Stand-in for the ad plugin service's native ad: it fetches nothing and shows a plain view
// made from the request.
package com.xiaomi.ad.common;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.miui.zeus.utils.GlobalHolder;
import com.xiaomi.ad.api.IPluginMimoNativeAd;
import com.xiaomi.ad.api.IPluginMimoNativeAdListener;

import org.json.JSONException;
import org.json.JSONObject;

final class PluginMimoNativeAd implements IPluginMimoNativeAd {
    private static final int[] COLORS = {Color.rgb(30, 136, 229), Color.rgb(67, 160, 71)};
    private static int loadedCount;

    private IPluginMimoNativeAdListener listener;
    private volatile boolean destroyed;

    @Override
    public void init(String upId, String appKey, IPluginMimoNativeAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void load(String request) {
        String upId = null;
        try {
            upId = new JSONObject(request).optString("upId", null);
        } catch (JSONException e) {
            // upId stays null and the load fails below
        }
        final String adUnit = upId;
        GlobalHolder.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (adUnit == null) {
                    listener.onAdFailed("request without upId");
                    return;
                }
                loadedCount++;
                TextView view = new TextView(GlobalHolder.getContext());
                view.setBackgroundColor(COLORS[loadedCount % COLORS.length]);
                view.setTextColor(Color.WHITE);
                view.setGravity(Gravity.CENTER);
                view.setText(adUnit + " ad " + loadedCount);
                listener.onAdLoaded(view);
            }
        });
    }

    @Override
    public void destroy() {
        destroyed = true;
    }
}
