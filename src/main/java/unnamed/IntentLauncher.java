/*
 * The request code is looked up in the registry's keyToRequestCode map at each launch, not when
 * the launcher is built.
 */
package unnamed;

import android.content.Intent;

/**
 * Starts an activity for result under the request code of its key.
 */
public final class IntentLauncher {

    public final ResultRegistry registry;

    public final String key;

    public final Symbol contract;

    public IntentLauncher(ResultRegistry registry, String key, Symbol contract) {
        this.registry = registry;
        this.key = key;
        this.contract = contract;
    }

    public final void launch(Intent intent) {
        Integer requestCode = (Integer) registry.keyToRequestCode.get(key);
        // A key with no request code throws rather than starting anything.
        if (requestCode == null) {
            throw new IllegalStateException("Attempting to launch an unregistered launcher with key " + key);
        }
        registry.activity.startActivityForResult(intent, requestCode);
    }
}
