/*
 * Robolectric tests for how MainActivity starts. A normal start loads the opening asset page,
 * registers all five JavaScript bridges by name, asks for landscape orientation and keeps the
 * screen on. A start with the "limpar_dados_guia" extra in a debuggable app loads the
 * guide-cleanup page instead, and its completion call reports true only once.
 */
package com.ralretro.electricgramado2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import unnamed.JsBridge;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startLoadsTheOpeningPageWithTheFiveBridges() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowWebView web = shadowOf(activity.webView);
        assertEquals("file:///android_asset/abertura.html", web.getLastLoadedUrl());
        for (String name : new String[] {"Android", "Licenca", "ParksnetSync", "Fala", "AtualizacaoApp"}) {
            assertNotNull(name, web.getJavascriptInterface(name));
        }
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // FLAG_KEEP_SCREEN_ON is tested as one bit of the window's flags, since other flags may be
        // set too.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void debuggableStartWithTheExtraClearsTheGuideOnce() {
        // The application is marked debuggable before the activity is built, so that start sees
        // the flag together with the extra.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("limpar_dados_guia", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals("file:///android_asset/limpeza-guia.html", shadowOf(activity.webView).getLastLoadedUrl());
        JsBridge android = (JsBridge) shadowOf(activity.webView).getJavascriptInterface("Android");
        // The first completion call returns true and a repeated call returns false, so the cleanup
        // can be finished only once.
        assertTrue(android.concluirLimpezaGuia());
        assertFalse(android.concluirLimpezaGuia());
    }
}
