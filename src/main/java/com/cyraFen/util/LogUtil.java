/*
 * Wraps android.util.Log with one static minimum level; each of the five print methods writes only
 * when the current level's value is not above its own, so raising the level silences the lower
 * ones.
 */
package com.cyraFen.util;

import android.util.Log;

public class LogUtil {
    private static LogLevel logLevel = LogLevel.VERBOSE;
    /**
     * Clamps the argument to 2..7 and picks the enum entry at level minus 2; for example
     * setLogLevel(5) selects WARN, after which v, d and i print nothing, and setLogLevel(0)
     * becomes VERBOSE.
     */
    public static void setLogLevel(int level) {
        if (level < Log.VERBOSE) {
            level = Log.VERBOSE;
        }
        if (level > Log.ASSERT) {
            level = Log.ASSERT;
        }
        LogLevel[] enums = LogLevel.values();
        //枚举从VERBOSE(2)开始
        logLevel = enums[level - Log.VERBOSE];
    }

    public static void v(String tag, String content) {
        if (logLevel.getValue() > LogLevel.VERBOSE.getValue())
            return;
        Log.v(tag, content);
    }

    public static void d(String tag, String content) {
        if (logLevel.getValue() > LogLevel.DEBUG.getValue())
            return;
        Log.d(tag, content);
    }

    public static void i(String tag, String content) {
        if (logLevel.getValue() > LogLevel.INFO.getValue())
            return;
        Log.i(tag, content);
    }

    public static void w(String tag, String content) {
        if (logLevel.getValue() > LogLevel.WARN.getValue())
            return;
        Log.w(tag, content);
    }
    public static void e(String tag, String content) {
        if (logLevel.getValue() > LogLevel.ERROR.getValue())
            return;
        Log.e(tag, content);
    }

    /**
     * The values equal the android.util.Log priority constants, which the index arithmetic in
     * setLogLevel relies on.
     */
    public enum LogLevel{
        VERBOSE(2),
        DEBUG(3),
        INFO(4),
        WARN(5),
        ERROR(6),
        ASSERT(7);

        private final int value;

        LogLevel(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
