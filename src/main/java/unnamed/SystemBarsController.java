package unnamed;

import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

/**
 * Hides the system bars. Mode 0 uses the decor view's visibility flags and target is the
 * keyboard ProfileWrapper; other modes use the window's WindowInsetsController as target.
 */
public final class SystemBarsController {

    public final Window window;

    public final int mode;

    public final Object target;

    public SystemBarsController(Window window, ProfileWrapper keyboard, int mode) {
        this.window = window;
        this.mode = mode;
        this.target = mode == 0 ? keyboard : window.getInsetsController();
    }

    public final void setSystemUiFlag(int flag) {
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | flag);
    }

    /**
     * Bars hidden this way come back only for a moment, after a swipe from the edge.
     */
    public final void applyBehavior() {
        if (mode == 0) {
            setSystemUiFlag(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            WindowInsetsHelper.setSystemBarsBehavior((WindowInsetsController) target);
        }
    }
}
