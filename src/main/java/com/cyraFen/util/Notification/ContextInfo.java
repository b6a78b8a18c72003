/*
 * Holds the app context and target activity class shared by the notification helpers; init must
 * run before createMainPendingIntent, which returns an activity PendingIntent bringing the target
 * forward with CLEAR_TOP and SINGLE_TOP.
 */
package com.cyraFen.util.Notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class ContextInfo {
    public static  Context context = null;
    public static Class<?>  mainTargerCls = null;
    public static void init(Context ctx, Class<?> cls) {
        context = ctx;
        mainTargerCls = cls;
    }

    public static PendingIntent createMainPendingIntent() {
        Intent intent = new Intent(context,mainTargerCls);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getActivity(context
                , 0, intent , PendingIntent.FLAG_UPDATE_CURRENT );
    }
}
