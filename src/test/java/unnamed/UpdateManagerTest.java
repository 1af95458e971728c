package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;

import com.ralretro.electricgramado2.MainActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;

import stubs.UpdateSourceStub;

/** The "AtualizacaoApp" app-update bridge against the update source stand-in on 127.0.0.1:8766. */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private UpdateSourceStub source;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private UpdateManager updates;
    private ShadowDownloadManager downloads;
    private final ShadowLooper main = shadowOf(Looper.getMainLooper());

    @Before
    public void start() throws Exception {
        // The source starts serving at once and is stopped in stop(). Otherwise the next test
        // could not bind port 8766 again.
        source = new UpdateSourceStub(folder.getRoot());
        // At first only the APK exists. The description file is written later by describe(), so in
        // the second test the first poll finds none.
        Files.write(new File(folder.getRoot(), "app-2.apk").toPath(), "APK".getBytes(StandardCharsets.UTF_8));
        // A debuggable build started with testar_atualizador_local uses the local update source.
        Context app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("testar_atualizador_local", true)).setup();
        activity = controller.get();
        updates = (UpdateManager) shadowOf(activity.webView).getJavascriptInterface("AtualizacaoApp");
        downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    @After
    public void stop() {
        source.stop();
    }

    /**
     * Writes atualizacao.json naming app-2.apk with the given versao. It is read only on the next
     * poll, so describe must come before advancing the clock.
     */
    private void describe(String versao) throws Exception {
        Files.write(new File(folder.getRoot(), "atualizacao.json").toPath(),
                ("{\"versao\":\"" + versao + "\",\"apk\":\"app-2.apk\"}").getBytes(StandardCharsets.UTF_8));
    }

    /** Runs posted work until the page has been sent that status. */
    private String awaitStatus(String estado) throws Exception {
        // Gives up after 10 s of real time. main.idle runs only tasks already due and does not
        // advance the clock, so waiting here never triggers an extra poll.
        long deadline = System.currentTimeMillis() + 10000;
        String script = null;
        while (System.currentTimeMillis() < deadline) {
            main.idle();
            script = shadowOf(activity.webView).getLastEvaluatedJavascript();
            // Matches the full "estado":"<value>" field, so the status word alone appearing
            // elsewhere in the script does not count.
            if (script != null && script.contains("\"estado\":\"" + estado + "\"")) {
                return script;
            }
            Thread.sleep(20);
        }
        // fail always throws an AssertionError, so the return below is never reached.
        fail("no status " + estado + ", last script: " + script);
        return null;
    }

    private Intent awaitStartedActivity() throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            main.idle();
            // getNextStartedActivity removes the intent it returns. That is why the second wait in
            // the first test sees the installer and not the settings screen again.
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no activity started");
    }

    private void complete(long id) {
        // The download id in the extra decides whether the bridge treats the broadcast as its own
        // download.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
    }

    @Test
    public void downloadsNewerVersionThenInstallsAfterPermission() throws Exception {
        describe("2");
        // The poll runs 2.5 s after resume and finds version 2 (installed: 1).
        main.idleFor(Duration.ofMillis(2500));
        awaitStatus("baixando");
        // The bridge keeps the pending download id and the target version in its prefs. The id
        // stored under "download" is how completions are matched.
        long id = updates.prefs.getLong("download", -1L);
        DownloadManager.Request request = downloads.getRequest(id);
        assertEquals("http://127.0.0.1:8766/app-2.apk", shadowOf(request).getUri().toString());
        assertEquals("2", updates.prefs.getString("versao", ""));

        // DownloadManager (a shadow that never downloads) "writes" the file and reports success.
        File part = new File(shadowOf(request).getDestination().getPath());
        Files.write(part.toPath(), "APK".getBytes(StandardCharsets.UTF_8));
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Another download's completion is not ours.
        complete(id + 1);
        main.idle();
        // The status is still baixando after the foreign id, so that broadcast was not handled.
        assertTrue(shadowOf(activity.webView).getLastEvaluatedJavascript().contains("baixando"));
        complete(id);
        String ready = awaitStatus("pronta");
        assertTrue(ready.startsWith("if(window.onAtualizacaoApp){window.onAtualizacaoApp({"));
        // getApkFile is keyed by version, and the finished download must be found at the path for
        // "2".
        assertTrue(updates.getApkFile("2").isFile());

        // Without install permission: the unknown-sources screen, and a retry on resume.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
        // With installs not allowed, instalar sets pendingInstall and opens the unknown-sources
        // screen for this package instead of the installer.
        updates.instalar();
        Intent settings = awaitStartedActivity();
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", settings.getAction());
        assertEquals("package:com.ralretro.electricgramado2", settings.getDataString());
        assertTrue(updates.pendingInstall);
        // nextLockTaskTime is pushed more than 100 s ahead while the settings screen is open.
        assertTrue(activity.nextLockTaskTime > System.currentTimeMillis() + 100000);

        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        // Resuming with permission now granted clears pendingInstall and retries the install
        // without another call to instalar.
        controller.pause().resume();
        assertFalse(updates.pendingInstall);
        Intent installer = awaitStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        // The APK is offered as a content URI from the app's updates authority, with read
        // permission granted to the installer, rather than as a file path.
        assertEquals("content", installer.getData().getScheme());
        assertEquals("com.ralretro.electricgramado2.updates", installer.getData().getAuthority());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void errorsReachThePageAndFailedDownloadIsRetried() throws Exception {
        // No description at the source: the check fails and the page hears "erro".
        main.idleFor(Duration.ofMillis(2500));
        awaitStatus("erro");

        // Same version as installed: nothing to download.
        describe("1");
        // Advancing one full POLL_INTERVAL_MS runs the next poll, which reads the description just
        // written.
        main.idleFor(Duration.ofMillis(UpdateManager.POLL_INTERVAL_MS));
        awaitStatus("atualizada");
        // A version equal to the installed one (1) starts no download at all.
        assertEquals(0, downloads.getRequestCount());

        describe("2");
        main.idleFor(Duration.ofMillis(UpdateManager.POLL_INTERVAL_MS));
        awaitStatus("baixando");
        long id = updates.prefs.getLong("download", -1L);
        // A failed download clears the stored id and removes the request. The retry below
        // therefore leaves exactly one request, not two.
        shadowOf(downloads.getRequest(id)).setStatus(DownloadManager.STATUS_FAILED);
        complete(id);
        assertTrue(awaitStatus("erro").contains("falhou"));
        assertEquals(-1L, updates.prefs.getLong("download", -1L));
        assertEquals(0, downloads.getRequestCount());

        // The next poll starts the download again.
        main.idleFor(Duration.ofMillis(UpdateManager.POLL_INTERVAL_MS));
        awaitStatus("baixando");
        assertNotEquals(-1L, updates.prefs.getLong("download", -1L));
        assertEquals(1, downloads.getRequestCount());
    }
}
