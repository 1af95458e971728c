/*
 * EventQueue calls onBackHandled with whether any handler is enabled, and this input then
 * registers itself with the platform dispatcher at its priority or unregisters. A platform Back
 * runs handleBack.
 */
package unnamed;

import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

/**
 * Takes Back from the platform's OnBackInvokedDispatcher (API 33 and later) while a handler is
 * enabled.
 */
public final class BackCallbackRegistration extends BackHandler implements OnBackInvokedCallback {

    public final OnBackInvokedDispatcher platformDispatcher;

    public final int priority;

    /**
     * Mirrors the platform registration, so repeated calls with the same value neither register
     * twice nor unregister a callback that is not there.
     */
    public boolean registered;

    public BackCallbackRegistration(OnBackInvokedDispatcher platformDispatcher, int priority) {
        this.platformDispatcher = platformDispatcher;
        this.priority = priority;
    }

    @Override
    public final void onBackHandled(boolean enabled) {
        if (enabled && !registered) {
            platformDispatcher.registerOnBackInvokedCallback(priority, this);
            registered = true;
        } else if (!enabled && registered) {
            platformDispatcher.unregisterOnBackInvokedCallback(this);
            registered = false;
        }
    }

    @Override
    public final void onBackInvoked() {
        handleBack();
    }
}
