/*
 * Keeps a ResultRegistry's callbacks map in step with an owner's lifecycle. Each event becomes a
 * case number through LifecycleEventMappings.CASE_BY_ORDINAL: case 1 stores the callback under
 * key, case 3 removes key, and other cases change nothing.
 */
package unnamed;

/**
 * Registers a result callback while its owner is started, and drops it when the owner is
 * destroyed.
 */
public final class ResultLifecycleObserver implements LifecycleEventListener {

    public final ResultRegistry registry;

    public final String key;

    public final Callback2 callback;

    public final Symbol contract;

    public ResultLifecycleObserver(ResultRegistry registry, String key, Callback2 callback, Symbol contract) {
        this.registry = registry;
        this.key = key;
        this.callback = callback;
        this.contract = contract;
    }

    @Override
    public final void onStateChanged(ComponentActivityBase owner, LifecycleEvent event) {
        switch (LifecycleEventMappings.CASE_BY_ORDINAL[event.ordinal()]) {
            case 1:
                registry.callbacks.put(key, callback);
                return;
            case 3:
                // Once the key is removed, dispatchResult still returns true for its request code
                // but calls no callback.
                registry.callbacks.remove(key);
                return;
            default:
                return;
        }
    }
}
