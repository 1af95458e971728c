/*
 * Lifecycle listener that wires the activity's OnBackInvokedDispatcher into the scheduler held by
 * the ValueObserver, which it reaches through the holder's lazy loader.
 */
package unnamed;

import android.window.OnBackInvokedDispatcher;

public final class BackCallbackObserver implements LifecycleEventListener {
    public final ComponentHolder holder;

    public final Finalizer activity;

    public BackCallbackObserver(ComponentHolder componentHolder, Finalizer finalizer) {
        this.holder = componentHolder;
        this.activity = finalizer;
    }

    @Override
    public final void onStateChanged(ComponentActivityBase owner, LifecycleEvent event) {
        LazyRef lazyRef = this.holder.loader;
        // Only ON_CREATE acts: it enqueues one registration at PRIORITY_DEFAULT and one at
        // PRIORITY_OVERLAY. All other events are ignored, so the registrations happen once per
        // creation.
        if (event == LifecycleEvent.ON_CREATE) {
            OnBackInvokedDispatcher onBackInvokedDispatcher = this.activity.getOnBackInvokedDispatcher();

            ((ValueObserver) lazyRef.get()).scheduler.enqueue(new BackCallbackRegistration(onBackInvokedDispatcher, OnBackInvokedDispatcher.PRIORITY_DEFAULT), 1);
            ((ValueObserver) lazyRef.get()).scheduler.enqueue(new BackCallbackRegistration(onBackInvokedDispatcher, OnBackInvokedDispatcher.PRIORITY_OVERLAY), 0);
        }
    }
}
