/*
 * Reads a whole file from the app's assets into a byte array, using an AssetManager taken lazily
 * from the shared ContextInfo.context and cached for later calls.
 */
package com.cyraFen.util;

import android.content.res.AssetManager;

import com.cyraFen.util.Notification.ContextInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class AssetBundleUtil {
    private static final String TAG = "[AssetBundleUtil]";
    private static AssetManager assetManager = null;
    /**
     * Caches the manager only once a context exists, so a call before ContextInfo.init returns
     * null and a later call tries again.
     */
    private static AssetManager getAssetManager() {
        if (assetManager == null)
        {
            if (ContextInfo.context == null) {
                LogUtil.w(TAG,"context is null, you should init context first!");
                return null;
            }
            assetManager = ContextInfo.context.getAssets();
        }
        return assetManager;
    }

    public static byte[] loadBytes(String path) {
        AssetManager manager = getAssetManager();
        if (manager == null) {
            LogUtil.w(TAG,"assetManager is null");
            return null;
        }

        // Any failure, such as a missing asset, is logged and turned into a null return; the data
        // is copied in 1024-byte chunks until read returns -1.
        try {
            InputStream ins = manager.open(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int n = 0;
            while ((n = ins.read(b)) != -1) {
                out.write(b, 0, n);
            }
            byte[] ret = out.toByteArray();
            out.flush();
            out.close();
            ins.close();
            LogUtil.w(TAG,"result lenght = " + ret.length);
            return ret;
        }
        catch(Exception e) {
            LogUtil.w(TAG,"load error! " + e.getMessage());
            return null;
        }
    }
}
