package unnamed;

import android.content.pm.PackageInfo;

public abstract class PackageInfoUtils {

    /**
     * getLongVersionCode exists only from API 28, so callers must be at that level.
     */
    public static long getLongVersionCode(PackageInfo info) {
        return info.getLongVersionCode();
    }
}
