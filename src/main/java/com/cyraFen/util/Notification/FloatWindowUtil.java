/*
 * Shows a banner overlay across the top of the screen with a title, text, a close label and a
 * detail button, and removes it again. One inflated view is kept in a static field along with a
 * showing flag: showFloatWindow inflates and configures it through initFloatView, then adds it to
 * the WindowManager, and closeFloatWindow removes it and clears the flag. A second show while the
 * flag is set is ignored, so a banner already visible keeps its text.
 */
package com.cyraFen.util.Notification;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.cyraFen.util.LogUtil;
import com.cyraFen.util.R;

public class FloatWindowUtil {

    /**
     * Replaced on every initFloatView call, so closeFloatWindow acts on the most recently inflated
     * view.
     */
    private static View view = null;
    private static WindowManager mWindowManager = null;
    private static final String TAG = "[Unity-FloatWindowUtil]";
    /**
     * Set only after addView succeeds and cleared by closeFloatWindow.
     */
    private static boolean isFloatWindowShowing = false;
    private static WindowManager getWindowManager(Context context) {
        if (context == null) {
            LogUtil.e(TAG, "get window manager context is null");
        }
        if (mWindowManager == null)
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return mWindowManager;
    }

    private static WindowManager.LayoutParams initFloatView(Context context, String title, String text) {
        // 182 dp converted to pixels for the banner height; at a density of 2.0 that is 364 px.
        int dp = 182;
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp,context.getResources().getDisplayMetrics());
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        // Window type by API level: 20 to 23 use TYPE_TOAST, 26 and later
        // TYPE_APPLICATION_OVERLAY, and 19 or lower as well as 24 and 25 use TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        layoutParams.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input keeps going to the window underneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.TOP | Gravity.START;
        layoutParams.height = px;
        layoutParams.y = -layoutParams.height;
        layoutParams.windowAnimations = android.R.style.Animation_Toast;

        // Inflated without a parent because the view is attached straight to the WindowManager.
        view = LayoutInflater.from(context).inflate(R.layout.float_view, null);
        TextView close = view.findViewById(R.id.float_close_tv);
        Button detail = view.findViewById(R.id.float_play_bt);
        TextView titleView = view.findViewById(R.id.float_title_tv);
        TextView textView = view.findViewById(R.id.float_text_tv);

        // Title and text are set only when the layout has those views.
        if (titleView != null) {
            titleView.setText(title);
        }
        if (textView != null) {
            textView.setText(text);
        }
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeFloatWindow(view.getContext());
            }
        });
        // Opens the activity whose class name is the target_package string resource, then closes
        // the banner; NEW_TASK lets the start work from the view's context, which need not be an
        // activity.
        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClassName(view.getContext(), context.getResources().getString(R.string.target_package));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity(intent);
                closeFloatWindow(view.getContext());
            }
        });
        return layoutParams;
    }

    public static void showFloatWindow(Context context, String title, String text) {
        if (isFloatWindowShowing) {
            return;
        }
        WindowManager.LayoutParams params = initFloatView(context, title, text);
        if (view == null || params == null) {
            LogUtil.e(TAG, "showFloatWindow view or layout params is null");
            return;
        }
        WindowManager windowManager = getWindowManager(context);
        if (windowManager == null) {
            LogUtil.e(TAG, "showFloatWindow windowManager is null");
            return;
        }
        // Resets the showing flag before the add; a failed removal is only logged.
        closeFloatWindow(context);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Without the overlay permission nothing is added and the flag stays clear.
                if (Settings.canDrawOverlays(context)) {
                    mWindowManager.addView(view, params);
                    isFloatWindowShowing = true;
                }
            } else {
                mWindowManager.addView(view, params);
                isFloatWindowShowing = true;
            }
        }
        catch (Exception e) {
            LogUtil.w(TAG,e.getMessage());
        }
    }

    /**
     * Can be called when nothing is shown: a failed removal is only logged and the flag is cleared
     * either way.
     */
    public static void closeFloatWindow(Context context) {
        WindowManager windowManager = getWindowManager(context);
        if (windowManager == null || view == null) {
            LogUtil.e(TAG, "closeFloatWindow context or view is null");
            return;
        }
        try {
            windowManager.removeView(view);
        }
        catch (Exception e) {
            LogUtil.w(TAG,e.getMessage());
        }
        isFloatWindowShowing = false;
    }
}
