/*
 * Robolectric tests for the "Android" bridge and the idle timer, each starting from a freshly
 * set-up MainActivity. Lock task must be on after setup; alternarTravaTablet toggles it and
 * returns the new state. tryStartLockTask is held back for 30 s after the last attempt and until
 * nextLockTaskTime. The idle time in seconds comes from a script the page answers, and the timer
 * swaps the page for the presentation page. A reset empties settings, files, the cache and web
 * storage.
 */
package com.ralretro.electricgramado2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.ValueCallback;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import unnamed.IdleTimeoutCallback;
import unnamed.JsBridge;

/** The "Android" bridge (lock task, reset, version) and the idle presentation timer. */
@RunWith(RobolectricTestRunner.class)
public class KioskTest {

    MainActivity activity;
    ShadowWebView web;
    JsBridge android;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling the main looper runs work posted during setup before the bridge is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        web = shadowOf(activity.webView);
        android = (JsBridge) web.getJavascriptInterface("Android");
    }

    static void idleFor(long millis) {
        // This advances the main looper's clock, so delayed posts such as the idle timer fire as
        // real time would make them.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    @Test
    public void lockTaskStartsAfterResumeAndTheBridgeTogglesIt() throws Exception {
        assertTrue(shadowOf(activity).isLockTask());
        assertTrue(android.tabletTravado());

        // Each toggle returns the state it leaves behind: false after unlocking here, true after
        // locking again.
        assertFalse(android.alternarTravaTablet());
        assertFalse(shadowOf(activity).isLockTask());
        assertFalse(android.tabletTravado());

        assertTrue(android.alternarTravaTablet());
        assertTrue(shadowOf(activity).isLockTask());
    }

    @Test
    public void lockAttemptsWaitThirtySecondsAndTheUpdatePause() {
        idleFor(1500);
        // The attempt made at startup is only 1.5 s old, so this new attempt falls inside the 30 s
        // wait.
        activity.stopLockTask();
        activity.tryStartLockTask();
        assertFalse("within 30 s of the last attempt", shadowOf(activity).isLockTask());

        // Moving the last attempt 30 s into the past clears that wait, which leaves
        // nextLockTaskTime, two minutes ahead, as the only bar.
        activity.lastLockTaskAttempt -= 30000;
        activity.nextLockTaskTime = System.currentTimeMillis() + 120000;
        activity.tryStartLockTask();
        assertFalse("before nextLockTaskTime", shadowOf(activity).isLockTask());

        activity.nextLockTaskTime = 0;
        activity.tryStartLockTask();
        assertTrue(shadowOf(activity).isLockTask());
    }

    @Test
    public void idlePageTimeoutShowsThePresentationAndATouchRestartsIt() {
        assertTrue(web.getLastEvaluatedJavascript().contains("tempoIdleApresentacao"));
        ValueCallback<String> onResume = web.getLastEvaluatedJavascriptCallback();
        // The page answers with a JSON string of seconds: "60" becomes 60000 ms.
        onResume.onReceiveValue("\"60\"");
        assertEquals(60000, activity.timeoutMillis);

        // Each finished page reads the idle time again.
        web.performSuccessfulPageLoadClientCallbacks();
        activity.webView.loadUrl("file:///android_asset/abertura.html");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(web.getLastEvaluatedJavascript().contains("tempoIdleApresentacao"));
        assertNotSame(onResume, web.getLastEvaluatedJavascriptCallback());
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("\"5\"");
        assertEquals(5000, activity.timeoutMillis);

        // The timeout is 5000 ms. A touch after 4000 ms restarts it, so 4000 ms later, 8000 ms in,
        // the opening page is still shown, and 1000 ms after that, 5000 ms after the touch, the
        // presentation page loads.
        idleFor(4000);
        long now = SystemClock.uptimeMillis();
        activity.webView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idleFor(4000);
        assertEquals("file:///android_asset/abertura.html", web.getLastLoadedUrl());
        idleFor(1000);
        assertEquals("file:///android_asset/apresentacao.html", web.getLastLoadedUrl());
    }

    @Test
    public void idleSecondsAreParsedWithDefaultOffAndCap() {
        // Quoted or padded digits are read as seconds times 1000. Empty, non-numeric, null and
        // overflowing values fall back to 180000 ms. Zero and negative values give 0, and 100000 s
        // is capped at 86400000 ms, one day.
        String[][] cases = {
            {"\"300\"", "300000"}, {" 42 ", "42000"}, {"\"\"", "180000"}, {"\"abc\"", "180000"},
            {null, "180000"}, {"\"99999999999999999999\"", "180000"}, {"\"0\"", "0"},
            {"\"-3\"", "0"}, {"\"100000\"", "86400000"},
        };
        for (String[] c : cases) {
            new IdleTimeoutCallback(activity, 1).onReceiveValue(c[0]);
            // The raw input is the assertion message, so a failure names its case.
            assertEquals(c[0], Long.parseLong(c[1]), activity.timeoutMillis);
        }
    }

    @Test
    public void resetClearsSettingsFilesAndWebStorage() throws Exception {
        // A stored "travaLigada" of false, nested files and a cache file set up state that the
        // reset must remove.
        activity.getSharedPreferences("totem", 0).edit().putBoolean("travaLigada", false).commit();
        File nested = new File(activity.getFilesDir(), "a/b");
        assertTrue(nested.mkdirs());
        assertTrue(new File(nested, "c.txt").createNewFile());
        assertTrue(new File(activity.getCacheDir(), "d.tmp").createNewFile());

        assertTrue(android.resetarAplicativo());

        // The lock reads as on again after the reset, so the stored false is gone.
        assertTrue(android.tabletTravado());
        assertEquals(0, activity.getFilesDir().list().length);
        assertEquals(0, activity.getCacheDir().list().length);
        assertTrue(web.getLastEvaluatedJavascript().contains("localStorage.clear()"));
        // The page load happens only once the storage-clearing script calls back.
        web.getLastEvaluatedJavascriptCallback().onReceiveValue(null);
        assertEquals("file:///android_asset/apresentacao.html", web.getLastLoadedUrl());
    }

    @Test
    public void versionIsNameAndBuild() throws Exception {
        assertEquals("1.0 (build 1)", android.versaoApp());
    }
}
