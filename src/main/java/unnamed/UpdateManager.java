package unnamed;

import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.ralretro.electricgramado2.MainActivity;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * The "AtualizacaoApp" bridge. While the activity is active, pollRunnable checks the update
 * source: each source answers "atualizacao.json" ({"versao": "<versionCode>", "apk": "<URL of the
 * APK, relative to the source>"}). A higher versionCode than the installed one is downloaded with
 * DownloadManager into the external files folder "atualizacoes" as "atualizacao-<versao>.baixando"
 * and renamed "atualizacao-<versao>.apk" once complete; the page hears each step through
 * window.onAtualizacaoApp({estado, mensagem, progresso}).
 */
public final class UpdateManager {

    /** The update sources used when no base URL is given; the first that answers is used. */
    public static final List<String> DEFAULT_SOURCES = Arrays.asList(
            "https://atualizacoes.example/electricgramado2/",
            "https://atualizacoes-reserva.example/electricgramado2/");

    /** Time between two checks of the update source while the activity is active. */
    public static final long POLL_INTERVAL_MS = 15 * 60 * 1000L;

    public final MainActivity activity;

    public final WebView webView;

    public final List<String> sources;

    /** "versao": the version being downloaded or ready; "download": its DownloadManager id (-1 none). */
    public final SharedPreferences prefs;

    public final DownloadManager downloads;

    public final Handler handler = new Handler(Looper.getMainLooper());

    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public final DownloadCompleteReceiver receiver;

    public final InstallTask pollRunnable = new InstallTask(0, this);

    public volatile boolean active;

    public volatile boolean destroyed;

    /** Set when the user was sent to allow installs from this app; onResume retries once. */
    public boolean pendingInstall;

    public UpdateManager(MainActivity activity, WebView webView, String baseUrl) {
        this.activity = activity;
        this.webView = webView;
        this.sources = baseUrl != null ? Collections.singletonList(baseUrl) : DEFAULT_SOURCES;
        this.prefs = activity.getSharedPreferences("atualizacao", Context.MODE_PRIVATE);
        this.downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        this.receiver = new DownloadCompleteReceiver(this);
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // The completion broadcast comes from the system's download provider, another app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            activity.registerReceiver(receiver, filter);
        }
    }

    /** A version is a versionCode: decimal digits only, so it is also safe in a file name. */
    public static boolean isUsableVersion(String versao) {
        return versao != null && versao.matches("[0-9]{1,18}");
    }

    /** Called by the page: installs the ready APK (UpdateCheckTask 0, then UpdateTask 0). */
    @JavascriptInterface
    public void instalar() {
        runAction(new UpdateCheckTask(this, 0));
    }

    /** Runs the action on the executor; a failure reaches the page as the "erro" status. */
    public void runAction(ValueSupplier action) {
        executor.execute(new UpdateTask(this, action, 1));
    }

    /** Sends {estado, mensagem, progresso} to the page on the main thread; progresso -1 is unknown. */
    public void setStatus(String estado, String mensagem, int progresso) {
        String json;
        try {
            json = new JSONObject().put("estado", estado).put("mensagem", mensagem).put("progresso", progresso).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        handler.post(new UpdateTask(this, json, 2));
    }

    /**
     * Checks the update source and starts downloading a newer version unless it is already being
     * downloaded. With announce, the page also hears when the app is up to date.
     */
    public void checkForUpdate(boolean announce) {
        JSONObject description = null;
        String source = null;
        Exception failure = null;
        for (String candidate : sources) {
            try {
                description = new JSONObject(fetch(new URL(new URL(candidate), "atualizacao.json")));
                source = candidate;
                break;
            } catch (Exception e) {
                failure = e;
            }
        }
        if (description == null) {
            throw new IllegalStateException("Fonte de atualização indisponível", failure);
        }
        String versao = description.optString("versao");
        if (!isUsableVersion(versao)) {
            throw new IllegalStateException("Versão inválida: " + versao);
        }
        if (Long.parseLong(versao) <= installedVersion()) {
            if (announce) {
                setStatus("atualizada", "O app está na versão mais recente.", -1);
            }
            return;
        }
        long current = prefs.getLong("download", -1L);
        if (current != -1L && versao.equals(prefs.getString("versao", ""))) {
            return;
        }
        try {
            Uri apk = Uri.parse(new URL(new URL(source), description.getString("apk")).toString());
            forget(current);
            DownloadManager.Request request = new DownloadManager.Request(apk)
                    .setTitle("Atualização " + versao)
                    .setDestinationInExternalFilesDir(activity, "atualizacoes", "atualizacao-" + versao + ".baixando");
            long id = downloads.enqueue(request);
            prefs.edit().putString("versao", versao).putLong("download", id).apply();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        setStatus("baixando", "Baixando a versão " + versao + ".", 0);
    }

    /**
     * Follows the stored download: its progress while it runs, the ready APK once it completed,
     * the failure when it failed. A stored version no newer than the installed one is forgotten.
     */
    public void resumeDownload() {
        long id = prefs.getLong("download", -1L);
        String versao = prefs.getString("versao", "");
        if (id == -1L) {
            return;
        }
        if (!isUsableVersion(versao) || Long.parseLong(versao) <= installedVersion()) {
            forget(id);
            return;
        }
        File apk = apkFile(versao, ".apk");
        if (!apk.isFile()) {
            int status = DownloadManager.STATUS_FAILED;
            long done = 0L;
            long total = -1L;
            Cursor cursor = downloads.query(new DownloadManager.Query().setFilterById(id));
            try {
                if (cursor.moveToFirst()) {
                    status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    done = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                }
            } finally {
                cursor.close();
            }
            if (status == DownloadManager.STATUS_FAILED) {
                onDownloadFailed(id, versao);
                return;
            }
            if (status != DownloadManager.STATUS_SUCCESSFUL) {
                setStatus("baixando", "Baixando a versão " + versao + ".", total > 0L ? (int) (done * 100 / total) : -1);
                return;
            }
            apkFile(versao, ".baixando").renameTo(apk);
        }
        getApkFile(versao);
        setStatus("pronta", "A versão " + versao + " está pronta para instalar.", 100);
    }

    /** The downloaded APK of that version; throws when there is none. */
    public File getApkFile(String versao) {
        if (!isUsableVersion(versao)) {
            throw new IllegalStateException("Versão inválida: " + versao);
        }
        File apk = apkFile(versao, ".apk");
        if (!apk.isFile() || apk.length() == 0L) {
            throw new IllegalStateException("Atualização não baixada: " + versao);
        }
        return apk;
    }

    /** Drops the failed download so the next check starts it again, and tells the page. */
    public void onDownloadFailed(long id, String versao) {
        forget(id);
        setStatus("erro", "O download da versão " + versao + " falhou. O app tentará novamente.", -1);
    }

    /** Removes the download with that id (if any), the update files and the stored keys. */
    private void forget(long id) {
        if (id != -1L) {
            downloads.remove(id);
        }
        File[] files = activity.getExternalFilesDir("atualizacoes").listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        prefs.edit().remove("download").remove("versao").apply();
    }

    private File apkFile(String versao, String suffix) {
        return new File(activity.getExternalFilesDir("atualizacoes"), "atualizacao-" + versao + suffix);
    }

    private long installedVersion() {
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? PackageInfoUtils.getLongVersionCode(info) : info.versionCode;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String fetch(URL url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("HTTP " + connection.getResponseCode() + " em " + url);
            }
            Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8);
            try {
                return AppUtils.readText(reader);
            } finally {
                reader.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
