/*
 * Records integrity events and reports them to license servers, using per-event keys "pendente:",
 * "dados:" and "enviado:" in the "seguranca" SharedPreferences as the state shared by each step.
 * recordEvent marks an event pending and stores a JSON snapshot built from licenca.json plus
 * device and signing details. scheduleAlertJob queues a persisted network job for
 * AlertaSegurancaJob while anything is pending. sendPendingAlerts verifies the stored license
 * against a bundled EC public key, posts each pending event to the servers in turn, and clears it
 * once one answers ok. getSignatureHash and isSignatureValid compute and compare the
 * signing-certificate digest.
 */
package unnamed;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;
import android.util.Base64;

import com.ralretro.electricgramado2.AlertaSegurancaJob;
import com.ralretro.electricgramado2.MainActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public final class SecurityCheck {
    public static final SecurityCheck INSTANCE = new SecurityCheck();
    private static final String PREFS = "seguranca";
    /**
     * Only these names are accepted by recordEvent, and only these are scanned by scheduleAlertJob
     * and sendPendingAlerts.
     */
    public static final List<String> EVENTS = Arrays.asList(
            new String[]{"assinatura_alterada", "depurador_conectado", "release_depuravel"});
    /**
     * 24 hours (24 × 60 × 60 × 1000). After a successful send, "enviado:" holds now plus this
     * value, and recordEvent ignores the event until that time passes.
     */
    private static final int RESEND_COOLDOWN_MS = 86_400_000;
    /**
     * Held by sendPendingAlerts for its whole pass. recordEvent is synchronized on the instance
     * instead.
     */
    public static final Object LOCK = new Object();

    /**
     * Returns true when the single signer's SHA-256 equals the expected digest. On API 28+ it also
     * asks PackageManager.hasSigningCertificate with the digest as raw bytes (CERT_INPUT_SHA256).
     */
    public static boolean isSignatureValid(MainActivity activity) {
        String assinatura = getSignatureHash(activity);
        // An empty hash means zero or several signers, or a failed lookup, and counts as invalid.
        if (assinatura.length() == 0) return false;
        // Fast path: an exact match of the lowercase hex digest returned by getSignatureHash.
        if (assinatura.equals("8853d1c5c22c09636b749c76e3a9728898ee2059ef1671822a81a44986b613fb")) return true;
        if (Build.VERSION.SDK_INT >= 28) {
            try {
                // Split the expected digest into two-character hex pairs
                List<String> bytesHex = new ArrayList<>(32);
                // 64 hex characters give 32 pairs. The min guard keeps substring inside the
                // string.
                for (int inicio = 0; inicio < 64; inicio += 2) {
                    bytesHex.add("8853d1c5c22c09636b749c76e3a9728898ee2059ef1671822a81a44986b613fb"
                            .substring(inicio, Math.min(inicio + 2, 64)));
                }
                byte[] esperado = new byte[bytesHex.size()];
                int i = 0;
                for (String linha : bytesHex) {
                    AppUtils.checkRadix(16);
                    // Each pair parses to 0..255, and the cast wraps it into a signed byte: for
                    // example "ff" gives 255, then -1.
                    esperado[i++] = (byte) Integer.parseInt(linha, 16);
                }
                return activity.getPackageManager().hasSigningCertificate(
                        activity.getPackageName(), esperado, PackageManager.CERT_INPUT_SHA256);
            } catch (Exception e) {
                // Any failure, such as a parse error or an unknown package, is treated as not
                // valid.
                return false;
            }
        }
        // Below API 28 only the exact string comparison can succeed.
        return false;
    }

    /**
     * Returns the SHA-256 of the sole signing certificate as 64 lowercase hex characters. It
     * returns an empty string on any exception or when there is not exactly one signer.
     */
    public static String getSignatureHash(Context context) {
        try {
            // API 28+ reads SigningInfo, and older versions read the deprecated signatures field.
            int flags = Build.VERSION.SDK_INT >= 28
                    ? PackageManager.GET_SIGNING_CERTIFICATES
                    : PackageManager.GET_SIGNATURES;
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), flags);
            Signature[] signatures = null;
            if (Build.VERSION.SDK_INT >= 28) {
                SigningInfo signingInfo = info.signingInfo;
                if (signingInfo != null) {
                    signatures = signingInfo.getApkContentsSigners();
                }
            } else {
                //noinspection deprecation
                signatures = info.signatures;
            }
            if (signatures == null || signatures.length != 1) return "";
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(signatures[0].toByteArray());
            StringBuilder builder = new StringBuilder();
            // b & 0xff lifts a negative byte into 0..255 so %02x prints exactly two digits: for
            // example -1 prints ff.
            for (byte b : hash) builder.append(String.format("%02x", b & 0xff));
            return builder.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Marks evento pending and stores the JSON that sendPendingAlerts will send. It does nothing
     * while a cooldown from an earlier send is running or while the event is already pending, so
     * the first detection time is kept.
     */
    public final synchronized void recordEvent(MainActivity activity, String evento) {
        try {
            // Unknown names fail here, and the exception reaches the caller through rethrow.
            if (!EVENTS.contains(evento)) throw new IllegalArgumentException("Failed requirement.");

            SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            // "enviado:" holds a deadline rather than a send time, so comparing now against it
            // enforces the cooldown. A value of 0 means the event was never sent.
            if (System.currentTimeMillis() < prefs.getLong("enviado:" + evento, 0)
                    || prefs.getLong("pendente:" + evento, 0) > 0) return;

            long agora = System.currentTimeMillis();
            JSONObject licenca;
            try {
                // The whole license file becomes the snapshot base, so its "licenca" key lets
                // sendPendingAlerts use this copy instead of re-reading the file. A missing or
                // unparsable file gives an empty object.
                licenca = new JSONObject(AppUtils.readFileText(
                        new File(activity.getNoBackupFilesDir(), "licenca.json")));
            } catch (Exception e) {
                licenca = new JSONObject();
            }
            String modelo = Build.MODEL;
            String fabricante = Build.MANUFACTURER;
            licenca.put("modelo", StringUtils.take(modelo, 80))
                    .put("fabricante", StringUtils.take(fabricante, 80))
                    .put("versao", activity.getPackageManager()
                            .getPackageInfo(activity.getPackageName(), 0).versionName);
            String certificado = getSignatureHash(activity);
            licenca.put("certificado", certificado.length() != 0
                    ? certificado
                    : StringUtils.defaultText());
            // commit, unlike apply, writes to disk before returning, so the pending state survives
            // the process ending right after.
            prefs.edit()
                    .putLong("pendente:" + evento, agora)
                    .putString("dados:" + evento, licenca.toString())
                    .commit();
        } catch (Throwable t) {
            // Checked exceptions such as NameNotFoundException from getPackageInfo or
            // JSONException from put pass through unwrapped.
            throw rethrow(t);
        }
    }

    /**
     * Schedules the send job only when at least one event is pending and no job with the same id
     * is already queued, so repeated calls don't stack jobs.
     */
    public static void scheduleAlertJob(MainActivity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        List<String> eventos = EVENTS;
        if (eventos.isEmpty()) return;
        boolean has = false;
        Iterator it = eventos.iterator();
        while (it.hasNext()) {
            String str = (String) it.next();
            if (prefs.getLong("pendente:" + str, 0) > 0) {
                has = true;
                break;
            }
        }
        if (!has) return;
        JobScheduler scheduler = (JobScheduler) activity.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler.getPendingJob(22901) != null) return;
        // The job waits for any network connection, is persisted across reboots, and retries with
        // exponential backoff starting at 15 minutes.
        scheduler.schedule(new JobInfo.Builder(22901,
                new ComponentName(activity, AlertaSegurancaJob.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPersisted(true)
                .setBackoffCriteria(15 * 60_000L, JobInfo.BACKOFF_POLICY_EXPONENTIAL)
                .build());
    }

    /**
     * Tries to deliver every pending event. It returns true only when each pending event was
     * verified and accepted, which includes the case where nothing is pending. Failed events keep
     * their keys, so a later call retries them.
     */
    public static boolean sendPendingAlerts(Context context) {
        try {
            synchronized (LOCK) {
                SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                boolean resultado = true;
                for (String evento : EVENTS) {
                    long detectado = prefs.getLong("pendente:" + evento, 0);
                    // 0 means not pending; otherwise recordEvent stored the detection time here.
                    if (detectado == 0) continue;
                    JSONObject dados;
                    try {
                        // Corrupt stored data falls back to an empty object, which then forces
                        // licenca.json to be read below.
                        dados = new JSONObject(prefs.getString("dados:" + evento, "{}"));
                    } catch (Exception e) {
                        dados = new JSONObject();
                    }
                    JSONObject envelope;
                    String instalacao;
                    try {
                        // Uses the snapshot when it already carries the license; otherwise it
                        // reads the current license file.
                        JSONObject licenca = dados.has("licenca") ? dados : new JSONObject(
                                AppUtils.readFileText(new File(context.getNoBackupFilesDir(),
                                        "licenca.json")));
                        envelope = licenca.optJSONObject("licenca");
                        if (envelope == null) throw new IllegalArgumentException("Failed requirement.");
                        // The top-level instalacao must equal the one inside the signed envelope,
                        // so an envelope cannot be paired with a different installation id.
                        instalacao = licenca.optString("instalacao");
                        if (!AppUtils.areEqual(envelope.getString("instalacao"), instalacao))
                            throw new IllegalArgumentException("Failed requirement.");
                        BufferedReader leitor = new BufferedReader(
                                new InputStreamReader(context.getAssets().open("licenca-publica.pem"),
                                        StandardCharsets.UTF_8), 8192);
                        String pem;
                        try {
                            pem = AppUtils.readText(leitor);
                        } catch (Throwable th) {
                            AppUtils.closeFinally(leitor, th);
                            throw th;
                        }
                        AppUtils.closeFinally(leitor, null);
                        // Strips the PEM armour and all whitespace, leaving the base64 of the
                        // X.509 key encoding that X509EncodedKeySpec expects.
                        pem = StringUtils.replace(pem, "-----BEGIN PUBLIC KEY-----", "");
                        pem = StringUtils.replace(pem, "-----END PUBLIC KEY-----", "");
                        Pattern pattern = Pattern.compile("\\s");
                        String semEspacos = pattern.matcher(pem).replaceAll("");
                        PublicKey chavePublica = KeyFactory.getInstance("EC")
                                .generatePublic(new X509EncodedKeySpec(Base64.decode(
                                        semEspacos, 0)));
                        java.security.Signature verificador =
                                java.security.Signature.getInstance("SHA256withECDSA");
                        verificador.initVerify(chavePublica);
                        // The signed message is the six envelope fields, in this fixed order,
                        // rendered through JsonFieldExtractor and joined with "|". Changing the
                        // order or the separator makes existing signatures fail to verify.
                        String assinado = AppUtils.joinToString(
                                Arrays.asList(new String[]{"instalacao", "numero", "situacao",
                                        "valido_ate", "tolerancia_ate", "emitido_em"}),
                                "|", new JsonFieldExtractor(1, envelope), 30);
                        byte[] bytes = assinado.getBytes(StandardCharsets.UTF_8);
                        verificador.update(bytes);
                        // A signature mismatch throws, and the catch below handles it like any
                        // other verification error.
                        byte[] assinatura = Base64.decode(envelope.getString("assinatura"), 0);
                        if (!verificador.verify(assinatura))
                            throw new IllegalArgumentException(
                                    "Failed requirement.");
                    } catch (Exception e3) {
                        // A verification failure skips only this event and marks the whole pass as
                        // failed; the event stays pending.
                        resultado = false;
                        continue;
                    }
                    String certificado = getSignatureHash(context);
                    if (certificado.length() == 0) {
                        certificado = StringUtils.defaultText();
                    }
                    JSONObject payload = new JSONObject()
                            .put("instalacao", instalacao)
                            .put("licenca", envelope)
                            .put("evento", evento)
                            .put("versao", dados.optString("versao",
                                    context.getPackageManager().getPackageInfo(
                                            context.getPackageName(), 0).versionName))
                            .put("modelo", StringUtils.take(
                                    dados.optString("modelo", Build.MODEL), 80))
                            .put("fabricante", StringUtils.take(
                                    dados.optString("fabricante", Build.MANUFACTURER), 80))
                            .put("detectado_em", detectado)
                            .put("certificado", dados.optString("certificado", certificado));
                    byte[] body = payload.toString().getBytes(StandardCharsets.UTF_8);
                    boolean aceito = false;
                    // Servers are tried in order until one accepts. Errors from one server are
                    // swallowed so the next one still gets tried.
                    for (String servidor : (List<String>) LicenseManager.licenseServers) {
                        URLConnection urlConnection = new URL(servidor + "api/seguranca")
                                .openConnection();
                        HttpsURLConnection connection = (HttpsURLConnection) urlConnection;
                        try {
                            connection.setRequestMethod("POST");
                            connection.setDoOutput(true);
                            // Redirects are not followed, so a 3xx reply fails the 200 check and
                            // moves on to the next server.
                            connection.setInstanceFollowRedirects(false);
                            connection.setConnectTimeout(10_000);
                            connection.setReadTimeout(15_000);
                            connection.setRequestProperty("Content-Type", "application/json");
                            // Fixed-length streaming sends a Content-Length header matching the
                            // body and avoids buffering the whole request.
                            connection.setFixedLengthStreamingMode(body.length);
                            OutputStream outputStream = connection.getOutputStream();
                            try {
                                outputStream.write(body);
                            } catch (Throwable th2) {
                                AppUtils.closeFinally(outputStream, th2);
                                throw th2;
                            }
                            AppUtils.closeFinally(outputStream, null);
                            // A non-200 reply moves on to the next server, and the finally block
                            // still disconnects.
                            if (connection.getResponseCode() != 200) continue;
                            InputStream inputStream = connection.getInputStream();
                            BufferedReader reader = new BufferedReader(new InputStreamReader(
                                    inputStream, StandardCharsets.UTF_8), 8192);
                            String resposta;
                            try {
                                resposta = AppUtils.readText(reader);
                            } catch (Throwable th) {
                                AppUtils.closeFinally(reader, th);
                                throw th;
                            }
                            AppUtils.closeFinally(reader, null);
                            // Acceptance needs a JSON reply with ok set to true. A missing key
                            // reads as false, and an unparsable body lands in the catch.
                            aceito = new JSONObject(resposta).optBoolean("ok");
                            if (aceito) break;
                        } catch (Exception e2) {
                        } finally {
                            // Runs on continue, on break and after exceptions alike.
                            connection.disconnect();
                        }
                    }
                    if (aceito) {
                        // On success the pending data is dropped and the cooldown deadline is set
                        // to now plus 24 hours.
                        prefs.edit()
                                .remove("pendente:" + evento)
                                .remove("dados:" + evento)
                                .putLong("enviado:" + evento, System.currentTimeMillis()
                                        + RESEND_COOLDOWN_MS)
                                .commit();
                    } else {
                        resultado = false;
                    }
                }
                return resultado;
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable is thrown unchanged. The
        // RuntimeException return type only lets callers write throw rethrow(t), so flow analysis
        // sees the path end there.
        throw (T) thrown;
    }
}
