/*
 * Extractor with two modes. Mode 1 returns the string form of a key's value from a stored
 * JSONObject. Other modes require a non-null input but otherwise ignore it, returning a fresh
 * value from a stored RandomIdSupplier.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonFieldExtractor implements Extractor {
    public final int mode;
    public final Object source;

    public JsonFieldExtractor(int mode, Object source) {
        this.mode = mode;
        this.source = source;
    }

    @Override
    public Object extract(Object input) throws JSONException {
        switch (this.mode) {
            case 1:
                JSONObject json = (JSONObject) this.source;
                String key = (String) input;
                key.getClass();
                // JSONObject.get throws JSONException for a missing key, and the getClass() call
                // above rejects a null key.
                return json.get(key).toString();
            default:
                input.getClass();
                return ((RandomIdSupplier) this.source).next();
        }
    }
}
