/*
 * Lifecycle listener tied to one BackCallbackEntry. LifecycleEventMappings turns each event into a
 * case number, and that case sets the entry's active flag. Setting the flag through setEnabled
 * makes the entry's scheduler queue tell every input again whether any handler is enabled.
 */
package androidx.activity;

import unnamed.BackCallbackEntry;
import unnamed.ComponentActivityBase;
import unnamed.ComponentHolder;
import unnamed.LifecycleEvent;
import unnamed.LifecycleEventListener;
import unnamed.LifecycleEventMappings;
import unnamed.LifecycleRegistry;

/**
 * Enables a back entry while its owner is started, and removes itself when the owner is
 * destroyed.
 */
public final class OnBackPressedDispatcher$addCallback$observer$1 implements LifecycleEventListener {

    public final BackCallbackEntry entry;

    public final ComponentHolder holder;

    public final LifecycleRegistry lifecycle;

    public OnBackPressedDispatcher$addCallback$observer$1(BackCallbackEntry entry, ComponentHolder holder, LifecycleRegistry lifecycle) {
        this.entry = entry;
        this.holder = holder;
        this.lifecycle = lifecycle;
    }

    @Override
    public final void onStateChanged(ComponentActivityBase owner, LifecycleEvent event) {
        switch (LifecycleEventMappings.CASE_BY_ORDINAL[event.ordinal()]) {
            case 1:
                entry.setEnabled(true);
                return;
            case 2:
                entry.setEnabled(false);
                return;
            case 3:
                entry.setEnabled(false);
                // Disabling before removal stops the entry from taking Back; once the listener is
                // removed, sync sends it nothing more.
                lifecycle.removeObserver(this);
                return;
            default:
                return;
        }
    }
}
