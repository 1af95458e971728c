/*
 * Base activity that owns a LifecycleRegistry and lets CommonHelpers.dispatchBeforeHierarchy
 * consume key events before normal dispatch. On API 28 and later the superclass does the rest. On
 * older releases dispatchKeyEvent walks the steps by hand: first the action bar's menu key
 * handling, then the window, then views tracked by an UnhandledKeyDispatcher stored as a
 * decor-view tag, and finally the KeyEvent's default callbacks. onCreate attaches lifecycle
 * reporting, and saving instance state moves the registry to CREATED before the superclass saves.
 */
package unnamed;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;

import com.ralretro.electricgramado2.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.WeakHashMap;

public abstract class ComponentActivityBase extends Activity {

    /**
     * Built in the constructor with this activity as owner, so it exists before onCreate or
     * onSaveInstanceState touches it.
     */
    public final LifecycleRegistry lifecycleRegistry;

    public ComponentActivityBase() {
        this.lifecycleRegistry = new LifecycleRegistry(this);
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // The getClass calls throw NullPointerException at once on a null event or decor view.
        keyEvent.getClass();
        View decorView = getWindow().getDecorView();
        decorView.getClass();
        if (CommonHelpers.dispatchBeforeHierarchy(decorView, keyEvent)) {
            return true;
        }
        // From API 28 the platform dispatch is used as is; only older releases take the manual
        // path below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return super.dispatchKeyEvent(keyEvent);
        }
        boolean handled = false;
        onUserInteraction();
        Window window = getWindow();
        // The action bar gets the menu key first.
        if (window.hasFeature(Window.FEATURE_ACTION_BAR)) {
            ActionBar actionBar = getActionBar();
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_MENU && actionBar != null) {
                // The reflective lookup runs once per process. The flag is set even when the
                // method is missing, so a failed lookup is not retried and the method simply stays
                // null.
                if (!CommonHelpers.actionBarFieldsFetched) {
                    try {
                        CommonHelpers.actionBarOnMenuKeyMethod = actionBar.getClass().getMethod("onMenuKeyEvent", KeyEvent.class);
                    } catch (NoSuchMethodException ignored) {
                    }
                    CommonHelpers.actionBarFieldsFetched = true;
                }
                Method method = CommonHelpers.actionBarOnMenuKeyMethod;
                if (method != null) {
                    try {
                        // A null or false return leaves handled false, and the event goes on to
                        // the window.
                        Object result = method.invoke(actionBar, keyEvent);
                        if (result != null) {
                            handled = ((Boolean) result).booleanValue();
                        }
                    } catch (IllegalAccessException | InvocationTargetException ignored) {
                    }
                }
                if (handled) {
                    return true;
                }
            }
        }
        // The window's view hierarchy gets the event next, and a true result there ends dispatch.
        if (window.superDispatchKeyEvent(keyEvent)) {
            return true;
        }
        View windowDecorView = window.getDecorView();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            // One tracker is kept per decor view as a tag and is created on first use.
            UnhandledKeyDispatcher tracker = (UnhandledKeyDispatcher) windowDecorView.getTag(R.id.tag_unhandled_key_event_manager);
            if (tracker == null) {
                tracker = new UnhandledKeyDispatcher();
                windowDecorView.setTag(R.id.tag_unhandled_key_event_manager, tracker);
            }
            // On key down, rebuild the set of listening views and all their ancestors for
            // findUnhandledTarget.
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                WeakHashMap viewsWithListeners = tracker.views;
                if (viewsWithListeners != null) {
                    viewsWithListeners.clear();
                }
                ArrayList listenerViews = UnhandledKeyDispatcher.listeners;
                if (!listenerViews.isEmpty()) {
                    synchronized (listenerViews) {
                        if (tracker.views == null) {
                            tracker.views = new WeakHashMap<>();
                        }
                        // Iterating from the end lets entries whose views were collected be
                        // removed without skipping the next element.
                        for (int i = listenerViews.size() - 1; i >= 0; i--) {
                            View view = (View) ((WeakReference) listenerViews.get(i)).get();
                            if (view == null) {
                                listenerViews.remove(i);
                            } else {
                                tracker.views.put(view, Boolean.TRUE);
                                // mark every ancestor of a listening view as well
                                for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
                                    tracker.views.put((View) parent, Boolean.TRUE);
                                }
                            }
                        }
                    }
                }
            }
            // Any view the tracker returns is treated as having consumed the event.
            View handlingView = tracker.findUnhandledTarget(windowDecorView);
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                int keyCode = keyEvent.getKeyCode();
                // For non-modifier key downs, the view is remembered under its key code behind a
                // WeakReference, so the entry does not keep the view alive.
                if (handlingView != null && !KeyEvent.isModifierKey(keyCode)) {
                    if (tracker.tags == null) {
                        tracker.tags = new SparseArray<>();
                    }
                    tracker.tags.put(keyCode, new WeakReference<>(handlingView));
                }
            }
            if (handlingView != null) {
                return true;
            }
        }
        // Falls back to the KeyEvent's own dispatch to this activity's key callbacks. When a decor
        // view exists, its dispatcher state is passed along so long presses can be tracked.
        return keyEvent.dispatch(this, windowDecorView != null ? windowDecorView.getKeyDispatcherState() : null, this);
    }

    @Override
    public final boolean dispatchKeyShortcutEvent(KeyEvent keyEvent) {
        keyEvent.getClass();
        View decorView = getWindow().getDecorView();
        decorView.getClass();
        // Shortcut events get the same pre-hierarchy check and otherwise take the standard path on
        // every API level.
        return CommonHelpers.dispatchBeforeHierarchy(decorView, keyEvent) || super.dispatchKeyShortcutEvent(keyEvent);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Attaches lifecycle reporting only if needed, after the superclass has done its creation
        // work.
        LifecycleReportInjector.injectIfNeeded(this);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        bundle.getClass();
        LifecycleRegistry lifecycleRegistry = this.lifecycleRegistry;
        // The registry may first check that it is being changed on the main thread; the state
        // change happens before the superclass writes the bundle.
        lifecycleRegistry.enforceMainThreadIfNeeded("setCurrentState");
        lifecycleRegistry.moveToState(LifecycleState.CREATED);
        super.onSaveInstanceState(bundle);
    }
}
