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
    public Object extract(Object obj) throws JSONException {
        int i = this.mode;
        Object obj2 = this.source;
        switch (i) {
            case 1:
                JSONObject jSONObject = (JSONObject) obj2;
                String key = (String) obj;
                // Throws on a null key. JSONObject.get throws JSONException when the key is
                // absent.
                key.getClass();
                String jSONObject2 = jSONObject.get(key).toString();
                return jSONObject2;
            default:
                // The argument is only null-checked, and every call yields a fresh random id.
                obj.getClass();
                return ((RandomIdSupplier) obj2).next();
        }
    }
}
