/*
 * Reads Build.VERSION.SDK_INT once by reflection at class load. It keeps null when the field is
 * missing, is not an Integer, is not positive, or when reflection throws.
 */
package unnamed;

public abstract class AndroidSdk {
    public static final Integer SDK_INT;

    static {
        Integer sdk;
        try {
            Object obj = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get(null);
            if (obj instanceof Integer) {
                sdk = (Integer) obj;
            } else {
                sdk = null;
            }
        } catch (Throwable th) {
            sdk = null;
        }
        SDK_INT = (sdk != null && sdk.intValue() > 0) ? sdk : null;
    }
}
