// Stand-in for Unity's com.unity3d.player.UnityPlayer: the engine is not rebuilt here. Each
// message the plug-in sends to a game object is logged under one tag instead.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static final String TAG = "UnityPlayer";

    /**
     * This stub only logs; Unity calls the named method on that game object.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, gameObject + "." + method + "(" + message + ")");
    }
}
