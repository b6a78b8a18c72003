/*
 * Checks the small utilities the game calls. These are the Bugly crash client set up through
 * CrashlyticsUtil and the extra lines it hands over on a crash, asset reads through
 * AssetBundleUtil, preferences, locale codes, log filtering and quitting. Several of these keep
 * static state, so setUp clears the context, the cached asset manager, the extra-data buffer and
 * the log level before each test. tearDown puts back the process-wide uncaught-exception handler
 * and the default locale, which the crash and locale tests change.
 */
package com.cyraFen.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Log;

import com.cyraFen.util.Notification.ContextInfo;
import com.cyrafen.util.bugly.CrashlyticsUtil;
import com.tencent.bugly.CrashModule;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class UtilJobsTest {
    /**
     * Captured when the test instance is built, before the crash client installs its own handler,
     * so tearDown can restore it.
     */
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
    private final Locale locale = Locale.getDefault();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ContextInfo.init(null, null);
        ReflectionHelpers.setStaticField(AssetBundleUtil.class, "assetManager", null);
        // Dropping the extra-data buffer keeps lines added in one crash test out of the next.
        ReflectionHelpers.setStaticField(CrashlyticsUtil.class, "extraDatas", null);
        // Resets the level to VERBOSE, since the log test leaves it at its clamped maximum.
        LogUtil.setLogLevel(Log.VERBOSE);
    }

    @After
    public void tearDown() {
        // Bugly's own handler would end the JVM on any later background-thread exception.
        Thread.setDefaultUncaughtExceptionHandler(handler);
        Locale.setDefault(locale);
    }

    private static String extraDataOnCrash(String crashMessage) throws Exception {
        // Fetches the crash callback held by the crash module and calls it as a crash would, with
        // a fixed exception type, the given message and one stack line. The bytes it returns are
        // read as UTF-8 text, or null.
        CrashReport.CrashHandleCallback callback = ReflectionHelpers.getField(CrashModule.getInstance(), "b");
        byte[] data = callback.onCrashHandleStart2GetExtraDatas(0, "java.lang.IllegalStateException", crashMessage, "at Game.update");
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    @Test
    public void crashClientIsSetUpAndItsCallbackReturnsTheExtraLinesThenTheCrash() throws Exception {
        CrashlyticsUtil.init(app, "900001", true);
        assertTrue(CrashModule.getInstance().hasInitialized());
        // A second, longer init call may follow the first, and the app id stays 900001.
        CrashlyticsUtil.init(app, "900001", true, 5, "store", "1.2.0", app.getPackageName());
        assertEquals("900001", CrashReport.getAppID());
        assertNull("no extra lines, no extra data", extraDataOnCrash("boom"));

        CrashlyticsUtil.addExtraData("level 3 loaded");
        CrashlyticsUtil.addExtraData("boss spawned");
        // Each extra line and then the crash message come back in the order added, joined by CRLF.
        // Each is prefixed with two-digit hours, minutes and seconds, three-digit milliseconds and
        // ': '.
        String[] lines = extraDataOnCrash("boom").split("\r\n");
        assertEquals(3, lines.length);
        assertTrue(lines[0].matches("\\d\\d:\\d\\d:\\d\\d\\.\\d{3}: level 3 loaded"));
        assertTrue(lines[1].endsWith(": boss spawned"));
        assertTrue(lines[2].endsWith(": boom"));

        // postException has a message-only form and a message-with-stack form; the test only
        // checks that neither throws.
        CrashlyticsUtil.postException("caught");
        CrashlyticsUtil.postException("caught", "at Game.update");
    }

    @Test
    public void crashExtraDataKeepsOnlyTheLast50000Characters() throws Exception {
        // Worked case: 60 lines of 1000 x plus their timestamps make over 60000 characters. The
        // front, including first line, is therefore dropped, and exactly 50000 characters remain.
        CrashlyticsUtil.init(app, "900001", true);
        CrashlyticsUtil.addExtraData("first line");
        StringBuilder line = new StringBuilder();
        for (int n = 0; n < 1000; n++) {
            line.append('x');
        }
        for (int n = 0; n < 60; n++) {
            CrashlyticsUtil.addExtraData(line.toString());
        }
        String data = extraDataOnCrash("boom");
        assertEquals(50000, data.length());
        assertFalse(data.contains("first line"));
        // The kept text is expected to end with the crash message followed by a carriage return.
        assertTrue(data.endsWith(": boom\r"));
    }

    @Test
    public void assetBytesAreReadOnlyWithAContextAndForAnExistingFile() throws Exception {
        // With no context set there is nothing to read from, and the result is null rather than an
        // exception.
        assertNull(AssetBundleUtil.loadBytes("level1.bundle"));
        ContextInfo.init(app, null);
        // The bytes must match the file under src/test/assets exactly.
        assertArrayEquals(Files.readAllBytes(Paths.get("src/test/assets/level1.bundle")), AssetBundleUtil.loadBytes("level1.bundle"));
        assertNull(AssetBundleUtil.loadBytes("missing.bundle"));
    }

    @Test
    public void preferencesKeepStringsAndIntsAndFallBackToTheDefault() {
        // Strings and ints are saved and read through overloads of the same names. A key that was
        // never saved returns the default passed in.
        PreferUtil.savaPrefer(app, "name", "hero");
        PreferUtil.savaPrefer(app, "coins", 120);
        assertEquals("hero", PreferUtil.getPrefer(app, "name", "none"));
        assertEquals(120, PreferUtil.getPrefer(app, "coins", 0));
        assertEquals("none", PreferUtil.getPrefer(app, "missing", "none"));
        assertEquals(7, PreferUtil.getPrefer(app, "missing", 7));
    }

    @Test
    public void localeComesFromTheDefaultLocale() {
        // pt_BR gives the country in lower case, br, and the language pt.
        Locale.setDefault(new Locale("pt", "BR"));
        assertEquals("br", LocaleUtil.getCountry());
        assertEquals("pt", LocaleUtil.getLanguage());
    }

    /**
     * Clears the captured log, sets the level, logs once at each level from verbose to error and
     * returns the levels that got through.
     */
    private static List<Integer> loggedLevels(int level) {
        ShadowLog.clear();
        LogUtil.setLogLevel(level);
        LogUtil.v("T", "v");
        LogUtil.d("T", "d");
        LogUtil.i("T", "i");
        LogUtil.w("T", "w");
        LogUtil.e("T", "e");
        List<Integer> levels = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("T")) {
            levels.add(item.type);
        }
        return levels;
    }

    @Test
    public void logLevelFiltersLowerLevelsAndIsClampedToTwoAndSeven() {
        // WARN keeps only warn and error. 0 is raised to 2 (VERBOSE), so all five pass. 9 is
        // lowered to 7 (ASSERT), which is above ERROR, so none pass.
        assertEquals(List.of(Log.WARN, Log.ERROR), loggedLevels(Log.WARN));
        assertEquals(List.of(Log.VERBOSE, Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR), loggedLevels(0));
        assertEquals(List.of(), loggedLevels(9));
    }

    @Test
    public void quitKillsTheProcess() {
        QuitUtil.quit();
        // quit kills the current process, which Robolectric records rather than ending the JVM.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
