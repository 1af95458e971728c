/*
 * Robolectric tests for the "Licenca" bridge and the security alerts, using the LicenseManager
 * instance the activity registered on its WebView. Bridge calls run on the manager's executor and
 * answer the page through window.licencaResposta(id, {ok, erro}), so tests drain that executor and
 * the main looper before reading the last evaluated script. The alert tests pass a fake network to
 * the registered LicenseNetworkCallback, check what it records in the "seguranca" preferences and
 * the job it schedules, and run AlertaSegurancaJob to see whether it asks to be rescheduled.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.ralretro.electricgramado2.AlertaSegurancaJob;
import com.ralretro.electricgramado2.MainActivity;

import java.security.PublicKey;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowJobService;
import org.robolectric.shadows.ShadowNetwork;

import stubs.LicenseServerStub;

/** The "Licenca" licence bridge and the security alerts, through the activity's own instance. */
@RunWith(RobolectricTestRunner.class)
public class LicenseTest {
    /**
     * The reply the bridge gives for an unknown action and for input that is not valid JSON.
     */
    private static final String HINT = "Não foi possível conectar. Confira sua internet e tente novamente.";
    private MainActivity activity;
    private LicenseManager licenca;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        licenca = (LicenseManager) shadowOf(activity.webView).getJavascriptInterface("Licenca");
    }

    /** Waits for the calls already queued on the licence executor, then runs posted work. */
    private String lastScript() throws Exception {
        licenca.executor.submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get(60, TimeUnit.SECONDS);
        // Idling the main looper runs any script the task posted, so the shadow WebView records
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        // String.valueOf turns a missing script into "null", so endsWith and equals still work
        // before any script has run.
        return String.valueOf(shadowOf(activity.webView).getLastEvaluatedJavascript());
    }

    private static String reply(String id, String erro) {
        // The expected failure script: the request id, ok false, and the error text.
        return "window.licencaResposta(\"" + id + "\",{\"ok\":false,\"erro\":\"" + erro + "\"});";
    }

    @Test
    public void executarAgainstRefusingServerAnswersItsIdAndStaysUnlicensed() throws Exception {
        LicenseServerStub server = new LicenseServerStub().start();
        try {
            // The arguments are the action, its JSON parameters and the request id that the reply
            // must echo.
            licenca.executar("registrar", "{\"nome\":\"Ana\",\"novo_guia\":true}", "42");
            assertTrue(lastScript().endsWith(reply("42", "Dados não conferem ou tentativas em excesso. Confira o cadastro e tente mais tarde.")));
        } finally {
            // The server is stopped in finally, so a failing assertion does not leave it running.
            server.stop();
        }
        // A refused registration leaves the status unregistered, with QR not permitted.
        assertEquals("{\"permite_qr\":false,\"cadastrada\":false}", licenca.status());
        assertFalse(licenca.permiteQr());
        // The bundled key that verifies licences loads (a key that fails would refuse every licence).
        assertEquals("EC", ((PublicKey) licenca.publicKeyHolder.get()).getAlgorithm());
    }

    @Test
    public void badIdIsIgnoredUnknownActionAndBadJsonGetConnectionHint() throws Exception {
        String before = lastScript();
        // An id with a letter and a 13-digit id are both ignored with no reply, which the
        // unchanged last script confirms.
        licenca.executar("status", "{}", "12a");
        licenca.executar("status", "{}", "1234567890123");
        assertEquals(before, lastScript());
        // An unknown action still gets an answer carrying its id, with the connection hint as the
        // error.
        licenca.executar("apagar", "{}", "7");
        assertTrue(lastScript().endsWith(reply("7", HINT)));
        licenca.executar("status", "{nao json", "8");
        assertTrue(lastScript().endsWith(reply("8", HINT)));
    }

    private static boolean runAlertJob() throws Exception {
        AlertaSegurancaJob job = Robolectric.buildService(AlertaSegurancaJob.class).create().get();
        // onStartJob returning true means the job goes on asynchronously and reports its end
        // through jobFinished.
        assertTrue(job.onStartJob(null));
        ShadowJobService shadow = shadowOf(job);
        long deadline = System.currentTimeMillis() + 30_000;
        // The loop polls every 20 ms and fails after 30 s if the job never finishes.
        while (!shadow.getIsJobFinished()) {
            assertTrue("job never finished", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
        // This is the reschedule flag the job passed to jobFinished.
        return shadow.getIsRescheduleNeeded();
    }

    @Test
    public void networkAvailableRecordsAlertSchedulesJobThatRetriesWhileUnsent() throws Exception {
        assertFalse("nothing pending, nothing to retry", runAlertJob());
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        int found = 0;
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            if (callback instanceof LicenseNetworkCallback) {
                // Exactly one LicenseNetworkCallback must be registered, and it is handed a fake
                // network to signal connectivity.
                callback.onAvailable(ShadowNetwork.newInstance(1));
                found++;
            }
        }
        assertEquals(1, found);
        // No signing certificate under Robolectric: the signature check fails and is recorded.
        SharedPreferences prefs = activity.getSharedPreferences("seguranca", 0);
        // A pending timestamp above zero and alert data holding "instalacao" show that the
        // signature alert was recorded.
        assertTrue(prefs.getLong("pendente:assinatura_alterada", 0) > 0);
        assertTrue(prefs.getString("dados:assinatura_alterada", "").contains("\"instalacao\""));
        // The alert job is scheduled under id 22901 and must point at AlertaSegurancaJob.
        JobInfo job = activity.getSystemService(JobScheduler.class).getPendingJob(22901);
        assertNotNull(job);
        assertEquals(AlertaSegurancaJob.class.getName(), job.getService().getClassName());
        // Without a signed licence the alert cannot be sent, so the job asks to run again.
        assertTrue(runAlertJob());
        lastScript(); // the immediate send (IntegrityCheckTask) has run too
        // The alert stays pending after the job and the immediate send both fail to deliver it.
        assertTrue(prefs.getLong("pendente:assinatura_alterada", 0) > 0);
    }
}
