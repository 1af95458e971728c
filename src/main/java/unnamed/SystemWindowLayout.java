/*
 * Lets a window draw behind the system bars by turning off decor fitting. The stable variant also
 * sets the layout-stable flag, so insets stay fixed as the bars show and hide.
 */
package unnamed;

import android.view.View;
import android.view.Window;

public abstract class SystemWindowLayout {

    public static void enableEdgeToEdgeStable(Window window) {
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setDecorFitsSystemWindows(false);
    }

    public static void enableEdgeToEdge(Window window) {
        window.setDecorFitsSystemWindows(false);
    }
}
