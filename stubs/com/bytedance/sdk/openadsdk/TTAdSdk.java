// Stand-in for the ad service's SDK entry point (not served by any registry): a plain local
// replacement that lets the plug-in's ad code run; no ad network is reached.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

public class TTAdSdk {
    private static final String TAG = "TTAdSdk";

    public static void init(Context context, TTAdConfig config) {
        Log.i(TAG, "init app " + config.getAppId());
    }

    public static TTAdManager getAdManager() {
        return new TTAdManager();
    }
}
