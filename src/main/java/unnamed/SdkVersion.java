/*
 * Reads the platform SDK level once, by reflection, when the class is first loaded.
 */
package unnamed;

public abstract class SdkVersion {
    public static final Integer sdkVersion;

    static {
        Integer num = null;
        try {
            Object obj = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get(null);
            if (obj instanceof Integer) {
                num = (Integer) obj;
            }
        } catch (Throwable ignored) {
        }
        // A missing class, an error, a non-Integer value or a value of zero or below all leave
        // null.
        sdkVersion = num != null && num.intValue() > 0 ? num : null;
    }
}
