/*
 * Requests garbage collection, then kills the app's own process.
 */
package com.cyraFen.util;

public class QuitUtil {

    public static void quit() {
        System.gc();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
