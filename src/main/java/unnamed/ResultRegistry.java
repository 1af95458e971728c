package unnamed;

import android.content.Intent;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Maps request codes to launcher keys, and hands each result to the callback registered for its
 * key.
 */
public final class ResultRegistry {

    public final Finalizer activity;

    public final Map requestCodeToKey = new HashMap();

    public final LinkedHashMap keyToRequestCode = new LinkedHashMap();

    public final LinkedHashMap lifecycleContainers = new LinkedHashMap();

    /**
     * Callbacks of the keys whose owners are started.
     */
    public final HashMap<String, Callback2> callbacks = new HashMap<>();

    public ResultRegistry(Finalizer activity) {
        this.activity = activity;
    }

    /**
     * False for a request code this registry did not hand out.
     */
    public final boolean dispatchResult(int requestCode, int resultCode, Intent data) {
        String key = (String) requestCodeToKey.get(requestCode);
        if (key == null) {
            return false;
        }
        Callback2 callback = callbacks.get(key);
        if (callback != null) {
            callback.onResult(resultCode, data);
        }
        return true;
    }
}
