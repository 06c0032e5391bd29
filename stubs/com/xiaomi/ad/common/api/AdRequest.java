// Stand-in for the ad plugin service's request: a plain replacement so that the SDK's code runs.
package com.xiaomi.ad.common.api;

import org.json.JSONException;
import org.json.JSONObject;

public class AdRequest {
    public String upId;
    public int adCount;

    /** The request as JSON, which the plugin ad's load reads back. */
    @Override
    public String toString() {
        try {
            return new JSONObject().put("upId", upId).put("adCount", adCount).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
