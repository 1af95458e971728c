/*
 * Robolectric tests that drive a MainActivity already taken through setup(). The Back key first
 * asks the page, through an evaluated script, whether it closed an open dialog, and the script's
 * answer decides whether the activity finishes. Two file-chooser requests show that only one
 * request is kept and how results reach the page. The lifecycle registry is checked for late
 * observers and for an observer that removes itself.
 */
package com.ralretro.electricgramado2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import unnamed.ComponentActivityBase;
import unnamed.LifecycleEvent;
import unnamed.LifecycleEventListener;

/** The Back key, the file chooser and the lifecycle registry both rest on. */
@RunWith(RobolectricTestRunner.class)
public class BackAndResultTest {

    /**
     * setup() creates, starts and resumes the activity; keeping the controller lets a test pause
     * and stop it later.
     */
    final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    final MainActivity activity = controller.get();
    final ShadowWebView web = shadowOf(activity.webView);

    @Test
    public void backClosesTheOpenDialogElseLeaves() {
        activity.onBackPressed();
        assertTrue(web.getLastEvaluatedJavascript().contains("dialog[open]"));
        // The answer "true" means the page handled Back, so the activity must not finish.
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // The answer "false" lets Back fall through to the default, which finishes the activity.
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("false");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWhenStoppedIsTheDefaultBack() {
        controller.pause().stop();
        // Comparing the last script before and after Back shows that no script is evaluated while
        // the activity is stopped.
        String before = web.getLastEvaluatedJavascript();
        activity.onBackPressed();
        assertEquals(before, web.getLastEvaluatedJavascript());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickedFileReachesThePageAndCancelGivesNull() {
        WebChromeClient chrome = web.getWebChromeClient();
        List<Object> first = new ArrayList<>();
        List<Object> second = new ArrayList<>();
        chrome.onShowFileChooser(activity.webView, (ValueCallback) first::add, null);
        chrome.onShowFileChooser(activity.webView, (ValueCallback) second::add, null);
        // A second chooser request while the first is still open answers the first request with a
        // single null.
        assertEquals("an earlier request is answered with null", Arrays.asList((Object) null), first);

        ShadowActivity shadow = shadowOf(activity);
        // The first intent started for a result belongs to the superseded request and is
        // discarded; the second is the one the pick must answer.
        shadow.getNextStartedActivityForResult();
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        Uri picked = Uri.parse("content://fotos/1");
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // RESULT_OK with a data URI reaches the second callback as a one-element Uri array.
        assertArrayEquals(new Uri[] {picked}, (Uri[]) second.get(0));

        chrome.onShowFileChooser(activity.webView, (ValueCallback) first::add, null);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // A cancelled result with no data answers the new request with null, which lands as the
        // second element of the first list.
        assertNull(first.get(1));
    }

    @Test
    public void lateObserverCatchesUpAndMayRemoveItselfMidDispatch() {
        List<LifecycleEvent> seen = new ArrayList<>();
        activity.lifecycleRegistry.addObserver(new LifecycleEventListener() {
            @Override
            public void onStateChanged(ComponentActivityBase owner, LifecycleEvent event) {
                seen.add(event);
                if (event == LifecycleEvent.ON_PAUSE) {
                    activity.lifecycleRegistry.removeObserver(this);
                }
            }
        });
        controller.pause().stop();
        // The observer is added after resume, yet it first receives ON_CREATE, ON_START and
        // ON_RESUME to catch up. It removes itself during ON_PAUSE, so ON_STOP never arrives and
        // the dispatch must tolerate that removal.
        assertEquals(Arrays.asList(LifecycleEvent.ON_CREATE, LifecycleEvent.ON_START, LifecycleEvent.ON_RESUME,
                LifecycleEvent.ON_PAUSE), seen);
    }
}
