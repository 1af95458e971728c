/*
 * Keeps this installation's license as JSON in a no-backup file and exposes checks on it to
 * JavaScript in a WebView. The constructor loads the file, ensures a 32-character lowercase hex
 * installation id exists, and registers a default-network callback. A license from the server is
 * checked by verifySignature against an ECDSA public key and stored by activate. permiteQr and
 * status re-verify the stored copy and compare its tolerance deadline with a time from
 * updateTrustedTime that does not move backward. Every change to licenseJson shown here is written
 * through saveLicense while holding this instance's monitor, and background work runs on a
 * single-thread executor.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.os.Debug;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.ralretro.electricgramado2.MainActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public final class LicenseManager {

    /**
     * Base URLs tried in list order by sendRequest; the endpoint is appended to each.
     */
    public static final List licenseServers = Arrays.asList(new String[]{"https://license-primary.example/", "https://license-backup.example/licencas/"});
    /**
     * The values of these fields, in this order, are joined with "|" to form the signed data, so
     * reordering them makes existing signatures fail.
     */
    public static final String[] licenseFields = {"instalacao", "numero", "situacao", "valido_ate", "tolerancia_ate", "emitido_em"};
    /**
     * Accepted values of the license "situacao" field; a license with any other value fails
     * verifySignature.
     */
    public static final LinkedHashSet validSituations;
    public final MainActivity activity;
    public final WebView webView;
    public final File licenseFile;
    public final ExecutorService executor;
    /**
     * Built lazily by KeySupplier(0, this) and cast to ConnectivityManager in the constructor.
     */
    public final LazyRef connectivityManager;
    public final LicenseNetworkCallback networkCallback;
    /**
     * Not final because the constructor may replace the loaded object with a fresh one that holds
     * a new installation id.
     */
    public JSONObject licenseJson;
    /**
     * Built lazily by KeySupplier(1, this) and cast to PublicKey in verifySignature.
     */
    public final LazyRef publicKeyHolder;

    static {
        String[] situations = {"aguardando_email", "teste", "ativa", "tolerancia", "bloqueada", "isenta", "transferida"};
        // Capacity is sized for the seven entries, and insertion order is kept.
        LinkedHashSet set = new LinkedHashSet(AppUtils.mapCapacity(7));
        for (int index = 0; index < 7; index++) {
            set.add(situations[index]);
        }
        validSituations = set;
    }

    public LicenseManager(WebView webView, MainActivity activity) {
        JSONObject json;
        this.activity = activity;
        this.webView = webView;
        // Files in the no-backup directory are excluded from automatic backup.
        this.licenseFile = new File(activity.getNoBackupFilesDir(), "licenca.json");
        // One worker thread, so submitted tasks run one at a time in submission order.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        this.executor = executor;
        LazyRef lazy = new LazyRef(new KeySupplier(0, this));
        this.connectivityManager = lazy;
        this.networkCallback = new LicenseNetworkCallback(this);
        // A missing or unparsable file gives an empty object, which then lacks a valid id and
        // receives one below.
        try {
            String content = AppUtils.readFileText(this.licenseFile);
            json = new JSONObject(content);
        } catch (Exception e) {
            json = new JSONObject();
        }
        this.licenseJson = json;
        LazyRef lazy2 = new LazyRef(new KeySupplier(1, this));
        this.publicKeyHolder = lazy2;
        synchronized (this) {
            // A random UUID with its four hyphens removed has exactly this form, because its
            // 8-4-4-4-12 hex digits total 32.
            Pattern hexPattern = Pattern.compile("[a-f0-9]{32}");
            hexPattern.getClass();
            String uuid = this.licenseJson.optString("instalacao");
            uuid.getClass();
            if (!hexPattern.matcher(uuid).matches()) {
                // Builds a new object, so any license stored alongside an invalid id is dropped.
                JSONObject json2 = new JSONObject();
                String rawUuid = UUID.randomUUID().toString();
                rawUuid.getClass();
                String cleanUuid = StringUtils.replace(rawUuid, "-", "");
                JSONObject json3;
                try {
                    json3 = json2.put("instalacao", cleanUuid);
                } catch (JSONException e) {
                    throw rethrow(e);
                }
                json3.getClass();
                this.licenseJson = json3;
                saveLicense();
            }
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) lazy.get();
        LicenseNetworkCallback callback = this.networkCallback;
        connectivityManager.registerDefaultNetworkCallback(callback);
    }

    /**
     * Sends payload as a JSON POST to endpoint on each server in turn and returns the parsed body
     * of the first 200 reply. A connect failure or a gateway status moves on to the next server.
     * Any other non-200 status throws IllegalStateException with a message chosen by that status.
     * Once every server has been tried, it throws with the last connect error as the cause.
     * Checked exceptions leave unchecked through rethrow.
     */
    public static JSONObject sendRequest(String endpoint, JSONObject payload) {
        try {
            String requestBody = payload.toString();
            requestBody.getClass();
            Charset utf8 = StandardCharsets.UTF_8;
            byte[] bytes = requestBody.getBytes(utf8);
            bytes.getClass();
            // A body over 4096 UTF-8 bytes is rejected before any connection is opened.
            if (bytes.length > 4096) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            Iterator serverIterator = licenseServers.iterator();
            IOException lastError = null;
            while (true) {
                if (!serverIterator.hasNext()) {
                    throw new IllegalStateException("Servidor indisponível. Tente novamente com internet.", lastError);
                }
                String server = (String) serverIterator.next();
                URLConnection openConnection = new URL(server + endpoint).openConnection();
                openConnection.getClass();
                // This cast requires every server URL to be https; an http URL would throw
                // ClassCastException.
                HttpsURLConnection connection = (HttpsURLConnection) openConnection;
                connection.setRequestMethod("POST");
                // Redirects are not followed, so a 3xx reply falls through to the non-200 error
                // branch.
                connection.setInstanceFollowRedirects(false);
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(20000);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                // Sends a fixed Content-Length of bytes.length instead of buffering the whole
                // body.
                connection.setFixedLengthStreamingMode(bytes.length);
                try {
                    connection.connect();
                } catch (IOException e) {
                    lastError = e;
                    connection.disconnect();
                    continue;
                }
                try {
                    OutputStream output = connection.getOutputStream();
                    try {
                        output.write(bytes);
                    } catch (Throwable th) {
                        AppUtils.closeFinally(output, th);
                        throw th;
                    }
                    output.close();
                    // Reading the status completes the request; for example, 503 or 524 skips to
                    // the next server, while 500 or 505 falls through to the error branch.
                    int statusCode = connection.getResponseCode();
                    // Gateway errors: try the next server
                    if ((502 <= statusCode && statusCode < 505) || (520 <= statusCode && statusCode < 531)) {
                        connection.disconnect();
                        continue;
                    }
                    InputStream responseStream;
                    if (statusCode == 200) {
                        responseStream = connection.getInputStream();
                    } else {
                        responseStream = connection.getErrorStream();
                    }
                    String body;
                    // A null stream is treated as an empty JSON object.
                    if (responseStream == null) {
                        body = "{}";
                    } else {
                        Charset charset = StandardCharsets.UTF_8;
                        InputStreamReader reader2 = new InputStreamReader(responseStream, charset);
                        BufferedReader reader = new BufferedReader(reader2, 8192);
                        try {
                            body = StringUtils.take(AppUtils.readText(reader), 65536);
                        } catch (Throwable th) {
                            AppUtils.closeFinally(reader, th);
                            throw th;
                        }
                        reader.close();
                    }
                    if (statusCode != 200) {
                        String errorMessage;
                        if (statusCode == 400) {
                            errorMessage = "Confira CPF, nome, nascimento e e-mail.";
                        } else if (statusCode == 403) {
                            errorMessage = "Dados não conferem ou tentativas em excesso. Confira o cadastro e tente mais tarde.";
                        } else {
                            errorMessage = "Servidor indisponível. Tente novamente com internet.";
                        }
                        throw new IllegalStateException(errorMessage);
                    }
                    // A malformed 200 body raises JSONException, which the handler below
                    // disconnects and rethrows unchecked.
                    JSONObject result = new JSONObject(body);
                    connection.disconnect();
                    return result;
                } catch (Throwable th) {
                    connection.disconnect();
                    throw th;
                }
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Stores the signed license found under "licenca" in eventData once it verifies against
     * deviceId, and does nothing if that key is absent. If the stored installation id already
     * equals deviceId, a license issued earlier than the stored one is refused: a stored
     * emitido_em of 200 and a new one of 150 throws. The id is then set to deviceId and the file
     * saved. Finally the trusted time is advanced, which raises it to at least the new issue time.
     */
    public final void activate(String deviceId, JSONObject eventData) throws JSONException {
        JSONObject licenca = eventData.optJSONObject("licenca");
        if (licenca == null) {
            return;
        }
        if (!verifySignature(deviceId, licenca)) {
            throw new IllegalArgumentException("Licença não reconhecida");
        }
        synchronized (this) {
            if (deviceId.equals(this.licenseJson.optString("instalacao"))) {
                long newIssuedAt = licenca.getLong("emitido_em");
                JSONObject currentLicense = this.licenseJson.optJSONObject("licenca");
                if (newIssuedAt < (currentLicense != null ? currentLicense.optLong("emitido_em") : 0L)) {
                    throw new IllegalStateException("Licença desatualizada");
                }
            }
            JSONObject json = this.licenseJson;
            JSONObject json2 = json.put("instalacao", deviceId);
            json2.put("licenca", licenca);
            saveLicense();
            updateTrustedTime();
        }
    }

    /**
     * Records one security event for each failed check (app signature, a debugger attached or
     * awaited, the debuggable flag) and schedules the alert job. When isTampered is true, it also
     * queues an IntegrityCheckTask on the executor. It returns at once if the executor has been
     * shut down.
     */
    public final synchronized void checkIntegrity(boolean isTampered) {
        if (this.executor.isShutdown()) {
            return;
        }
        List alerts = new ArrayList();
        if (!SecurityCheck.isSignatureValid(this.activity)) {
            alerts.add("assinatura_alterada");
        }
        if (Debug.isDebuggerConnected() || Debug.waitingForDebugger()) {
            alerts.add("depurador_conectado");
        }
        // Bit value 2 of ApplicationInfo.flags is FLAG_DEBUGGABLE.
        if ((this.activity.getApplicationInfo().flags & 2) != 0) {
            alerts.add("release_depuravel");
        }
        int index = 0;
        int count = alerts.size();
        while (index < count) {
            Object alertType = alerts.get(index);
            index++;
            SecurityCheck.INSTANCE.recordEvent(this.activity, (String) alertType);
        }
        // Scheduled even when no alert was recorded.
        SecurityCheck.scheduleAlertJob(this.activity);
        if (isTampered) {
            this.executor.execute(new IntegrityCheckTask(this, 1));
        }
    }

    /**
     * Writes licenseJson to a temporary file in the same directory, then renames it over
     * licenseFile, so a failure partway through writing leaves the previous file intact. A failed
     * rename is passed to Preconditions.reportError, and I/O errors propagate unchecked.
     */
    public final void saveLicense() {
        try {
            File parentDir = this.licenseFile.getParentFile();
            File tempFile = new File(parentDir, "licenca.tmp");
            String jsonString = this.licenseJson.toString();
            jsonString.getClass();
            Charset charset = StandardCharsets.UTF_8;
            charset.getClass();
            FileOutputStream output = new FileOutputStream(tempFile);
            try {
                AppUtils.writeText(output, jsonString, charset);
            } catch (Throwable th) {
                AppUtils.closeFinally(output, th);
                throw th;
            }
            output.close();
            if (tempFile.renameTo(this.licenseFile)) {
                return;
            }
            Preconditions.reportError("Não foi possível salvar a licença");
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Returns a time that never goes back behind the last stored time, the time elapsed
     * since it within the same boot, or the license issue time, and stores it.
     */
    public final synchronized long updateTrustedTime() throws JSONException {
        long currentElapsed = SystemClock.elapsedRealtime();
        long lastStoredTime = this.licenseJson.optLong("ultimoHorario");
        long candidateTime = lastStoredTime;
        // A stored -1 can never equal a boot count, so the first call skips the same-boot branch.
        int lastBootCount = this.licenseJson.optInt("boot", -1);
        int currentBootCount = Settings.Global.getInt(this.activity.getContentResolver(), "boot_count", 0);
        if (lastBootCount == currentBootCount) {
            // Within one boot elapsedRealtime only grows, so the stored time is advanced by the
            // elapsed time since the last save. For example, stored time 1,000,000 with stored
            // elapsed 5,000 and current elapsed 65,000 gives a candidate of 1,060,000. A missing
            // elapsed value defaults to now, which makes delta 0.
            long elapsedSinceLastSave = this.licenseJson.optLong("elapsed", currentElapsed);
            long delta = currentElapsed - elapsedSinceLastSave;
            // Clamped so that a smaller current reading never moves the candidate backward.
            if (delta < 0) {
                delta = 0;
            }
            candidateTime = lastStoredTime + delta;
        }
        long systemTime = System.currentTimeMillis();
        JSONObject licenca = this.licenseJson.optJSONObject("licenca");
        long licensedTime = licenca != null ? licenca.optLong("emitido_em") : 0L;
        long[] timeStamps = {lastStoredTime, candidateTime, licensedTime};
        // Takes the largest of the wall clock and the three values, so setting the device clock
        // back cannot lower the result below the stored, extrapolated or issue time.
        for (int index = 0; index < 3; index++) {
            systemTime = Math.max(systemTime, timeStamps[index]);
        }
        JSONObject json = this.licenseJson;
        JSONObject json2 = json.put("ultimoHorario", systemTime);
        json2.put("elapsed", currentElapsed);
        json2.put("boot", Settings.Global.getInt(this.activity.getContentResolver(), "boot_count", 0));
        saveLicense();
        return systemTime;
    }

    /**
     * Called from page JavaScript. The call is ignored unless secret is 1 to 12 ASCII digits;
     * otherwise all three arguments go to an ApiRequestTask on the background thread, and the
     * caller does not wait for it.
     */
    @JavascriptInterface
    public final void executar(String webMessage, String webPort, String secret) {
        webMessage.getClass();
        webPort.getClass();
        secret.getClass();
        Pattern secretPattern = Pattern.compile("[0-9]{1,12}");
        secretPattern.getClass();
        if (!secretPattern.matcher(secret).matches()) {
            return;
        }
        ApiRequestTask task = new ApiRequestTask(webPort, webMessage, this, secret);
        this.executor.execute(task);
    }

    /**
     * Returns true only when every condition holds. The license's installation id must equal
     * serial and situacao must be in validSituations. numero must be "EG-" followed by at least
     * four digits. emitido_em must be positive, valido_ate non-negative, and tolerancia_ate not
     * before valido_ate. The Base64 "assinatura" must be a valid SHA256withECDSA signature by the
     * held public key. Any exception, such as a missing field, yields false.
     */
    public final boolean verifySignature(String serial, JSONObject license) {
        try {
            String jsonSerial = license.getString("instalacao");
            if (AppUtils.areEqual(jsonSerial, serial) && validSituations.contains(license.getString("situacao"))) {
                String caseNumber = license.getString("numero");
                caseNumber.getClass();
                Pattern casePattern = Pattern.compile("EG-[0-9]{4,}");
                casePattern.getClass();
                if (casePattern.matcher(caseNumber).matches() && license.getLong("emitido_em") > 0 && license.getLong("valido_ate") >= 0 && license.getLong("tolerancia_ate") >= license.getLong("valido_ate")) {
                    Signature signSign = Signature.getInstance("SHA256withECDSA");
                    signSign.initVerify((PublicKey) this.publicKeyHolder.get());
                    String[] fields = licenseFields;
                    fields.getClass();
                    // Signed data: the field values joined with "|"
                    StringBuilder dataBuilder = new StringBuilder();
                    dataBuilder.append((CharSequence) "");
                    int itemCount = 0;
                    int length = fields.length;
                    for (int i = 0; i < length; i++) {
                        String item = fields[i];
                        if (++itemCount > 1) {
                            dataBuilder.append((CharSequence) "|");
                        }
                        item.getClass();
                        // Each value is added as its toString text, so the six fields give data
                        // shaped like id|EG-1234|ativa|10|20|5.
                        dataBuilder.append((CharSequence) license.get(item).toString());
                    }
                    dataBuilder.append((CharSequence) "");
                    String signatureData = dataBuilder.toString();
                    byte[] dataBytes = signatureData.getBytes(StandardCharsets.UTF_8);
                    dataBytes.getClass();
                    signSign.update(dataBytes);
                    // Base64 flag 0 is DEFAULT: the standard alphabet with padding.
                    return signSign.verify(Base64.decode(license.getString("assinatura"), 0));
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Tells JavaScript whether QR use is allowed. It requires a valid app signature and a stored
     * license that still verifies against the stored installation id. "isenta" always allows.
     * "ativa", "teste" and "tolerancia" allow while the trusted time is at most tolerancia_ate, so
     * tolerancia_ate 1000 with trusted time 1001 denies. Any other state denies. Each call that
     * reaches the time check also advances and saves the trusted time.
     */
    @JavascriptInterface
    public final synchronized boolean permiteQr() throws JSONException {
        if (!SecurityCheck.isSignatureValid(this.activity)) {
            return false;
        }
        JSONObject license = this.licenseJson.optJSONObject("licenca");
        if (license == null) {
            return false;
        }
        String jsonSerial = this.licenseJson.getString("instalacao");
        jsonSerial.getClass();
        if (!verifySignature(jsonSerial, license)) {
            return false;
        }
        long latestTime = updateTrustedTime();
        String licenseState = license.getString("situacao");
        boolean hasAccess = false;
        if (licenseState == null) {
            return false;
        }
        switch (licenseState) {
            case "isenta":
                hasAccess = true;
                break;
            case "ativa":
            case "teste":
            case "tolerancia":
                if (latestTime > license.getLong("tolerancia_ate")) {
                    break;
                } else {
                    hasAccess = true;
                    break;
                }
        }
        return hasAccess;
    }

    /**
     * Returns a JSON string holding permite_qr and cadastrada, which is true whenever any license
     * is stored, verified or not. It adds licenca only when the stored license verifies. Calling
     * it also runs permiteQr, including its saving of the trusted time.
     */
    @JavascriptInterface
    public final synchronized String status() throws JSONException {
        JSONObject resultJson = new JSONObject();
        resultJson.put("permite_qr", permiteQr()).put("cadastrada", this.licenseJson.has("licenca"));
        JSONObject licenca = this.licenseJson.optJSONObject("licenca");
        if (licenca != null) {
            String jsonSerial = this.licenseJson.getString("instalacao");
            jsonSerial.getClass();
            if (verifySignature(jsonSerial, licenca)) {
                // Re-parsing from text gives a separate object, so the result does not share the
                // stored license instance.
                licenca = new JSONObject(licenca.toString());
                resultJson.put("licenca", licenca);
            }
        }
        String resultString = resultJson.toString();
        resultString.getClass();
        return resultString;
    }

    /** Throws a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased at run time, so the original exception propagates unchanged, while
        // callers write "throw rethrow(e)" to satisfy the compiler.
        throw (T) thrown;
    }
}
