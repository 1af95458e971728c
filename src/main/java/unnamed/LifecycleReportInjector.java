/*
 * Application lifecycle callbacks fire for every activity in the process, so each one is checked
 * against the single activity kept here before its event goes to that activity's
 * LifecycleRegistry. Started, resumed, paused, stopped and destroyed map to the matching events;
 * created and save-state callbacks report nothing.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Reports one activity's lifecycle callbacks to its LifecycleRegistry.
 */
public final class LifecycleReportInjector implements Application.ActivityLifecycleCallbacks {

    public final ComponentActivityBase activity;

    public LifecycleReportInjector(ComponentActivityBase activity) {
        this.activity = activity;
    }

    /**
     * Called from onCreate, after the platform's own created callbacks, so ON_CREATE is reported
     * here and the later events through the callbacks.
     */
    public static void injectIfNeeded(ComponentActivityBase activity) {
        activity.getApplication().registerActivityLifecycleCallbacks(new LifecycleReportInjector(activity));
        // handleLifecycleEvent throws unless it is called on the main thread.
        activity.lifecycleRegistry.handleLifecycleEvent(LifecycleEvent.ON_CREATE);
    }

    public final void report(Activity source, LifecycleEvent event) {
        // Reference equality: another activity's callback is ignored even when that activity is of
        // the same class.
        if (source == activity) {
            activity.lifecycleRegistry.handleLifecycleEvent(event);
        }
    }

    @Override
    public final void onActivityCreated(Activity source, Bundle bundle) {
    }

    @Override
    public final void onActivityStarted(Activity source) {
        report(source, LifecycleEvent.ON_START);
    }

    @Override
    public final void onActivityResumed(Activity source) {
        report(source, LifecycleEvent.ON_RESUME);
    }

    @Override
    public final void onActivityPaused(Activity source) {
        report(source, LifecycleEvent.ON_PAUSE);
    }

    @Override
    public final void onActivityStopped(Activity source) {
        report(source, LifecycleEvent.ON_STOP);
    }

    @Override
    public final void onActivitySaveInstanceState(Activity source, Bundle bundle) {
    }

    @Override
    public final void onActivityDestroyed(Activity source) {
        report(source, LifecycleEvent.ON_DESTROY);
        // Unregistering after ON_DESTROY has been reported stops the application from holding this
        // listener and its activity; other activities being destroyed leave it registered.
        if (source == activity) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        }
    }
}
