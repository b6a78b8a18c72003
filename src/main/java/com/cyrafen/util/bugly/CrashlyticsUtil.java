/*
 * Wraps the Tencent Bugly CrashReport SDK. init sets up reporting, with an optional channel,
 * version, package name and report delay, and installs a crash callback. addExtraData keeps a
 * timestamped in-memory log in a static list. When a crash is handled, the callback joins that log
 * and the crash message into a UTF-8 attachment. postException reports caught errors built from a
 * message and optional stack text.
 */
package com.cyrafen.util.bugly;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class CrashlyticsUtil {
    /**
     * Created on the first addExtraData call; while it is null the crash callback attaches
     * nothing.
     */
    private static ArrayList<String> extraDatas;

    public static void init(Context context, String appID, boolean isDebug) {
        context = context.getApplicationContext();
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        setCrashCallback(strategy);
        CrashReport.initCrashReport(context, appID, isDebug, strategy);
    }

    public static void init(Context context, String appID, boolean isDebug, int delayInSecond, String channel, String version, String packageName) {
        context = context.getApplicationContext();
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setAppChannel(channel);  //设置渠道
        strategy.setAppVersion(version);      //App的版本
        strategy.setAppPackageName(packageName);  //App的包名
        // Seconds are converted to milliseconds; for example, 5 becomes 5000.
        strategy.setAppReportDelay(delayInSecond * 1000);
        setCrashCallback(strategy);
        CrashReport.initCrashReport(context, appID, isDebug, strategy);

    }

    private static void setCrashCallback(CrashReport.UserStrategy strategy) {
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {

            @Override
            public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
                // Returning null adds no key-value data to the report.
                return null;
            }

            @Override
            public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
                if (extraDatas == null) {
                    return null;
                }
                // The loop iterates a shallow copy, so entries added while the attachment is built
                // do not change it.
                ArrayList<String> clone = (ArrayList<String>) extraDatas.clone();
                StringBuffer sb = new StringBuffer();
                int size = clone.size();
                for (int n = 0; n < size; n++) {
                    sb.append(clone.get(n));
                    sb.append("\r\n");
                }
                // The crash message goes last, stamped with the crash time in the same format as
                // the entries.
                sb.append(getTimeString() + ": " + errorMessage + "\r\n");

                try {
                    int len = sb.length();
                    if (len > 0) {
                        String log;
                        // Above 50000 characters only a 50000-character window near the end is
                        // kept, so the oldest entries go first; a 60000-character log keeps
                        // characters 9999 to 59998.
                        if (len > 50000) {
                            log = sb.substring(len - 50000 - 1, len - 1);
                        } else {
                            log = sb.toString();
                        }
                        // The log is returned as UTF-8 bytes; if encoding fails, the error is
                        // printed and null is returned.
                        return log.getBytes("UTF-8");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }
        });
    }

    public static void addExtraData(String data) {
        if (extraDatas == null) {
            extraDatas = new ArrayList<>();
        }
        // Each entry is prefixed with the time of day only (HH:mm:ss.SSS), with no date.
        extraDatas.add(getTimeString() + ": " + data);
    }

    private static String getTimeString() {
        Date now = new Date();
        // A new formatter is made on each call, so no SimpleDateFormat instance is shared between
        // threads.
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss.SSS");
        return df.format(now);
    }

    public static void postException(String msg) {
        CrashReport.postCatchedException(new Exception(msg));
    }

    public static void postException(String msg, String stackTrace) {
        // The stack text is folded into the message after a newline; the reported Exception's own
        // stack trace is the one at this call.
        CrashReport.postCatchedException(new Exception(msg + "\n" + stackTrace));
    }
}
