package unnamed;

import android.view.WindowInsetsController;

public abstract class WindowInsetsHelper {

    /**
     * Requires API 30, where WindowInsetsController exists.
     */
    public static void setSystemBarsBehavior(WindowInsetsController controller) {
        // 2: show transient bars by swipe
        controller.setSystemBarsBehavior(2);
    }
}
