/*
 * Makes hidden system bars appear temporarily on a swipe, through the given
 * WindowInsetsController.
 */
package unnamed;

import android.view.WindowInsetsController;

public abstract class WindowInsetsHelper {

    public static void setSystemBarsBehavior(WindowInsetsController controller) {
        controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }
}
