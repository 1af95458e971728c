/*
 * Hosts a landscape, screen-on WebView that loads a bundled start page and exposes five Java
 * objects to its scripts: general, license, sync, speech and update bridges. The constructor
 * registers the file chooser result launcher, which the registry allows only before STARTED.
 * onCreate then builds the WebView, the bridges and the back handling. onResume and onPause start
 * and stop update polling, speech and the delayed lock task attempt; they share mainHandler and
 * the resumed flag with the idle timer. onDestroy stops the bridges' executors and destroys the
 * WebView, and hideSystemUi hides the system bars again on each resume and focus gain.
 */
package com.ralretro.electricgramado2;

import android.app.ActivityManager;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.activity.OnBackPressedDispatcher$addCallback$observer$1;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;

import unnamed.ActivityTask;
import unnamed.AssetLoader;
import unnamed.BackAction;
import unnamed.BackCallbackEntry;
import unnamed.ComponentHolder;
import unnamed.ConsumableSequence;
import unnamed.EventQueue;
import unnamed.FileChooserClient;
import unnamed.FileWalk;
import unnamed.FileWalkIterator;
import unnamed.Finalizer;
import unnamed.InstallTask;
import unnamed.IntentLauncher;
import unnamed.JsBridge;
import unnamed.JsonFieldExtractor;
import unnamed.LazyRef;
import unnamed.LicenseManager;
import unnamed.LifecycleObserverGroup;
import unnamed.LifecycleRegistry;
import unnamed.LifecycleState;
import unnamed.MainWebViewClient;
import unnamed.ParksnetCatalog;
import unnamed.ProfileWrapper;
import unnamed.RandomCodeSequence;
import unnamed.RandomIdSupplier;
import unnamed.ResultLifecycleObserver;
import unnamed.ResultRegistry;
import unnamed.StringUtils;
import unnamed.Symbol;
import unnamed.SystemBarsController;
import unnamed.SystemWindowLayout;
import unnamed.TextToSpeechBridge;
import unnamed.TaskScheduler;
import unnamed.UpdateManager;
import unnamed.ValueObserver;
import unnamed.WebBackCallback;
import unnamed.WebTouchListener;

public final class MainActivity extends Finalizer {

    public WebView webView;

    public final LazyRef primaryLazy = new LazyRef(new AssetLoader(this, 0));

    /**
     * 180000 ms (3 × 60 × 1000). scheduleIdleCheck waits this long before posting idleRunnable,
     * and zero or below turns the idle check off.
     */
    public long timeoutMillis = 3 * 60 * 1000;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Posted only through scheduleIdleCheck, and cancelled in onPause and onDestroy.
     */
    public final ActivityTask idleRunnable = new ActivityTask(this, 1);

    /**
     * Posted 1500 ms after each resume, and cancelled on pause and destroy.
     */
    public final InstallTask lockRunnable = new InstallTask(1, this);

    public final LazyRef secondaryLazy = new LazyRef(new AssetLoader(this, 1));
    /**
     * True between onResume and onPause; scheduleIdleCheck posts nothing while it is false.
     */
    public boolean resumed;
    /**
     * Set in onCreate only for debuggable builds launched with the limpar_dados_guia extra, and it
     * picks the initial page.
     */
    public boolean clearGuideMode;

    public TextToSpeechBridge speechBridge;

    public ParksnetCatalog syncBridge;

    public LicenseManager licenseBridge;

    public UpdateManager updater;

    /**
     * tryStartLockTask skips every attempt while the wall-clock time is below this value.
     */
    public long nextLockTaskTime;

    /**
     * Wall-clock time of the last startLockTask call made by tryStartLockTask, used for its
     * 30-second spacing.
     */
    public long lastLockTaskAttempt;

    public final IntentLauncher launcher;

    /**
     * Lazily yields the SharedPreferences read by isLockTaskEnabled.
     */
    public final LazyRef prefsHolder;

    public ValueCallback fileChooserCallback;

    public MainActivity() {
        // Registers the file chooser result launcher with the activity's result registry.
        Symbol contract = new Symbol(4);
        FileChooserClient callback = new FileChooserClient(this);
        ResultRegistry registry = this.resultRegistry;
        Map requestCodeToKey = registry.requestCodeToKey;
        LinkedHashMap keyToRequestCode = registry.keyToRequestCode;
        // getAndIncrement gives each registration its own numbered key.
        String key = "activity_rq#" + requestCounter.getAndIncrement();
        LinkedHashMap containers = registry.lifecycleContainers;
        LifecycleRegistry tracker = this.lifecycleRegistry;
        // The constructor runs before onCreate, so the state is still below STARTED here and the
        // registration is accepted.
        if (tracker.state.compareTo(LifecycleState.STARTED) >= 0) {
            String message = "LifecycleOwner " + this + " is attempting to register while current state is " + tracker.state
                    + ". LifecycleOwners must call register before they are STARTED.";
            throw new IllegalStateException(message);
        }
        if (keyToRequestCode.get(key) == null) {
            // Picks a random request code that is not in use yet.
            RandomIdSupplier supplier = new RandomIdSupplier();
            RandomCodeSequence sequence = new RandomCodeSequence(supplier, new JsonFieldExtractor(0, supplier));
            Iterator iterator = new ConsumableSequence(sequence).iterator();
            Number code;
            do {
                if (!iterator.hasNext()) {
                    throw new NoSuchElementException("Sequence contains no element matching the predicate.");
                }
                code = (Number) iterator.next();
            } while (requestCodeToKey.containsKey(code.intValue()));
            int requestCode = code.intValue();
            requestCodeToKey.put(requestCode, key);
            keyToRequestCode.put(key, requestCode);
        }
        // An existing observer group for this key is reused; a new one is bound to this activity's
        // lifecycle.
        LifecycleObserverGroup container = (LifecycleObserverGroup) containers.get(key);
        if (container == null) {
            container = new LifecycleObserverGroup(tracker);
        }
        ResultLifecycleObserver observer = new ResultLifecycleObserver(registry, key, callback, contract);
        container.lifecycle.addObserver(observer);
        container.observers.add(observer);
        containers.put(key, container);
        // Built with the same key and contract as the observer registered just above.
        launcher = new IntentLauncher(registry, key, contract);
        prefsHolder = new LazyRef(new AssetLoader(this, 2));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Remote debugging of page scripts is on only when the app is built debuggable.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        webView = new WebView(MainActivity.this);
        webView.setOnTouchListener(new WebTouchListener(MainActivity.this));

        WebSettings s = webView.getSettings();
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        s.setAllowFileAccess(true);
        s.setAllowContentAccess(true);

        // Each interface name becomes a global object in page scripts. All of them are added
        // before loadUrl below, so the first page already sees them.
        webView.addJavascriptInterface(new JsBridge(MainActivity.this), "Android");

        LicenseManager licenca = new LicenseManager(webView, MainActivity.this);

        webView.addJavascriptInterface(licenca, "Licenca");

        licenseBridge = licenca;

        ParksnetCatalog bridge = new ParksnetCatalog(webView, MainActivity.this);

        webView.addJavascriptInterface(bridge, "ParksnetSync");

        syncBridge = bridge;

        TextToSpeechBridge tts = new TextToSpeechBridge(webView, MainActivity.this);

        webView.addJavascriptInterface(tts, "Fala");

        speechBridge = tts;

        // A debuggable build launched with the testar_atualizador_local extra gives the updater a
        // fixed local base URL; every other launch passes null.
        final UpdateManager updates = ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                && getIntent().getBooleanExtra("testar_atualizador_local", false))
                ? new UpdateManager(this, webView, "http://127.0.0.1:8766/")
                : new UpdateManager(this, webView, null);

        webView.addJavascriptInterface(updates, "AtualizacaoApp");

        updater = updates;

        // Registers the WebView back handler with the back dispatcher, bound to this lifecycle.
        ComponentHolder holder = (ComponentHolder) backDispatcherLazy.get();
        WebBackCallback backCallback = new WebBackCallback(webView, this);
        final LifecycleRegistry tracker = this.lifecycleRegistry;
        // No back handler is registered once the lifecycle is DESTROYED.
        if (tracker.state != LifecycleState.DESTROYED) {
            BackAction action = new BackAction(backCallback, this);
            BackCallbackEntry entry = new BackCallbackEntry(backCallback, action);
            backCallback.handlers.add(entry);
            entry.setEnabled(false);
            TaskScheduler scope = ((ValueObserver) holder.loader.get()).scheduler;
            // The entry is pushed to the front of the dispatcher's stack and bound to the scope
            // only when the scope newly accepts it. An entry already bound to a scope throws.
            if (scope.handlers.add(entry)) {
                EventQueue dispatcher = scope.queue;
                if (entry.scope != null) {
                    String message = "Handler '" + entry + "' is already registered with a dispatcher";
                    throw new IllegalArgumentException(message);
                }
                dispatcher.handlerStack.addFirst(entry);
                entry.scope = scope;
                dispatcher.refreshEnabled();
            }
            final OnBackPressedDispatcher$addCallback$observer$1 backObserver =
                    new OnBackPressedDispatcher$addCallback$observer$1(entry, holder, tracker);
            // The observer ties the entry to this lifecycle. The stored closeable removes that
            // observer when the callback's closeables are run.
            tracker.addObserver(backObserver);
            AutoCloseable closeable = () -> tracker.removeObserver(backObserver);
            backCallback.closeables.add(closeable);
        }

        webView.setWebViewClient(new MainWebViewClient(this));

        webView.setWebChromeClient(new FileChooserClient(this));

        clearGuideMode = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                && getIntent().getBooleanExtra("limpar_dados_guia", false);

        String initialPage = clearGuideMode
                ? "file:///android_asset/limpeza-guia.html"
                : "file:///android_asset/abertura.html";

        webView.loadUrl(initialPage);

        setContentView(webView);
    }

    @Override
    public final void onDestroy() {
        // The updater is marked destroyed, stops polling, unregisters its receiver and interrupts
        // its executor. The field is then nulled, so later null checks skip it.
        if (updater != null) {
            updater.destroyed = true;
            updater.active = false;
            updater.handler.removeCallbacks(updater.pollRunnable);
            updater.activity.unregisterReceiver(updater.receiver);
            updater.executor.shutdownNow();
        }

        updater = null;

        mainHandler.removeCallbacks(idleRunnable);

        mainHandler.removeCallbacks(lockRunnable);

        if (syncBridge != null) {
            // Muting is set before shutdownNow, so it is already in place when running tasks are
            // interrupted.
            syncBridge.eventsMuted = true;
            syncBridge.catalogExecutor.shutdownNow();
            syncBridge.photoExecutor.shutdownNow();
            syncBridge.productExecutor.shutdownNow();
        }

        if (speechBridge != null) {
            TextToSpeech speech = speechBridge.tts;
            // stop halts any speech in progress before shutdown releases the engine.
            speech.stop();
            speech.shutdown();
        }

        speechBridge = null;

        if (licenseBridge != null) licenseBridge.executor.shutdownNow();

        syncBridge = null;

        // The WebView is destroyed before super.onDestroy and the field is nulled, so
        // isOnPresentationPage afterwards sees an empty URL.
        if (webView != null) webView.destroy();

        webView = null;

        super.onDestroy();
    }

    @Override
    public final void onPause() {
        if (updater != null) {
            // Polling stops but the updater is kept, since onResume starts it again.
            updater.active = false;
            updater.handler.removeCallbacks(updater.pollRunnable);
        }

        if (speechBridge != null) speechBridge.parar();

        // Clearing resumed and removing both runnables keeps any idle or lock task from firing
        // while paused.
        resumed = false;
        mainHandler.removeCallbacks(idleRunnable);
        mainHandler.removeCallbacks(lockRunnable);
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        resumed = true;

        if (updater != null) {
            updater.active = true;
            Handler updateHandler = updater.handler;
            InstallTask poll = updater.pollRunnable;
            // Removing first keeps a single pending poll, which starts 2500 ms after resume.
            updateHandler.removeCallbacks(poll);
            updateHandler.postDelayed(poll, 2500L);
            // A deferred install is tried once. The flag is cleared, then instalar runs only below
            // Android O or when the app may request package installs; otherwise it is not retried
            // here.
            if (updater.pendingInstall) {
                updater.pendingInstall = false;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || updater.activity.getPackageManager().canRequestPackageInstalls()) {
                    updater.instalar();
                }
            }
        }

        hideSystemUi();

        if (webView != null) {
            // Both tasks go through webView.post, so they run on the UI thread after work already
            // queued for the view.
            webView.post(new ActivityTask(this, 2));
        }
        if (webView != null) {
            webView.post(new ActivityTask(this, 3));
        }

        mainHandler.removeCallbacks(lockRunnable);

        // Removing first stops repeated resumes from stacking lock attempts.
        mainHandler.postDelayed(lockRunnable, 1500);
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus gains can happen without a resume, so the bars are hidden here as well.
        if (hasFocus) {
            hideSystemUi();

        }
    }

    /**
     * Returns early when the preference is off, lock mode is already active, the time is before
     * nextLockTaskTime, or less than 30000 ms have passed since the last attempt. Example: an
     * attempt at t=10000 is recorded, a call at t=25000 returns because 15000 < 30000, and a call
     * at t=40000 proceeds. Exceptions from startLockTask are printed, not thrown.
     */
    public final void tryStartLockTask() {
        if (!isLockTaskEnabled()) return;

        if (isLockTaskActive()) return;

        if (System.currentTimeMillis() < nextLockTaskTime) return;

        long now = System.currentTimeMillis();

        if (now - lastLockTaskAttempt < 30000) return;  // 🔒 anti-spam

        // The time is recorded before the call, so a failing startLockTask still waits out the 30
        // seconds.
        lastLockTaskAttempt = now;

        try {
            startLockTask();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final boolean isLockTaskActive() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        // Any state other than LOCK_TASK_MODE_NONE counts, including screen pinning.
        return am.getLockTaskModeState() != ActivityManager.LOCK_TASK_MODE_NONE;
    }

    public final boolean isLockTaskEnabled() {
        // A missing travaLigada key defaults to true, so locking stays on until turned off.
        return ((SharedPreferences) prefsHolder.get()).getBoolean("travaLigada", true);
    }

    public final boolean isOnPresentationPage() {
        // A null WebView or URL becomes an empty string. Lowercasing lets a URL ending in
        // /Apresentacao.HTML match too.
        String rawUrl = webView != null ? webView.getUrl() : null;
        String url = rawUrl != null ? rawUrl : "";
        String lower = url.toLowerCase(Locale.ROOT);
        return StringUtils.endsWith(lower, "/apresentacao.html");
    }

    /**
     * Always cancels the pending idle task first, so each call restarts the countdown. With
     * timeoutMillis at 180000, the task fires three minutes after the last call, unless the
     * activity is paused or on the presentation page.
     */
    public final void scheduleIdleCheck() {
        mainHandler.removeCallbacks(idleRunnable);
        if (!resumed) return;
        if (timeoutMillis <= 0) return;
        if (isOnPresentationPage()) return;

        mainHandler.postDelayed(idleRunnable, timeoutMillis);
    }

    /**
     * Lays the window out behind the system bars, then hides them through a controller. The
     * controller's mode is 1 on Android R and later, and 0 below.
     */
    public final void hideSystemUi() {

        Window window = getWindow();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {

            SystemWindowLayout.enableEdgeToEdge(window);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

            SystemWindowLayout.enableEdgeToEdgeStable(window);

        } else {

            View decorView = window.getDecorView();

            decorView.setSystemUiVisibility(

                    decorView.getSystemUiVisibility()

                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE

                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION

                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            );
        }

        Window controllerWindow = getWindow();

        ProfileWrapper keyboard =

                new ProfileWrapper(

                        getWindow().getDecorView()

                );

        SystemBarsController controller;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {

            controller = new SystemBarsController(controllerWindow, keyboard, 1);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

            controller = new SystemBarsController(controllerWindow, keyboard, 1);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            controller = new SystemBarsController(controllerWindow, keyboard, 0);

        } else {

            controller = new SystemBarsController(controllerWindow, keyboard, 0);
        }

        Object target = controller.target;

        switch (controller.mode) {
            case 0:
                // Older API: hide each requested inset type one by one.
                for (int type = 1; type <= 512; type <<= 1) {
                    if ((0x207 & type) != 0) {
                        if (type != 1) {
                            if (type != 2) {
                                if (type == 8) {
                                    ((ProfileWrapper) ((ProfileWrapper) target).target).hideKeyboard();
                                }
                            } else {
                                controller.setSystemUiFlag(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                            }
                        } else {
                            controller.setSystemUiFlag(View.SYSTEM_UI_FLAG_FULLSCREEN);
                        }
                    }
                }
                break;
            // 519 equals 0x207, so the insets controller is asked to hide the same type mask as
            // the loop above.
            default:
                ((WindowInsetsController) target).hide(519);
                break;
        }

        controller.applyBehavior();
    }

    // Deletes every file and folder inside the given directory.
    public static void deleteRecursively(File directory) {

        // The directory itself is kept. A null directory or a failed listing does nothing.
        if (directory != null) {
            File[] children = directory.listFiles();

            if (children != null) for (File child : children) try {
                // Each child is walked on its own, and a failure is printed, so the remaining
                // children are still tried.
                FileWalk walk = new FileWalk(child);

                FileWalkIterator iterator = new FileWalkIterator(walk);

                boolean deleted = true;

                while (iterator.hasNext()) {
                    File next = (File) iterator.next();

                    // A file that no longer exists counts as deleted.
                    deleted = (next.delete() || !next.exists()) && deleted;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
