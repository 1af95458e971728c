package unnamed;

import android.os.Build;
import android.view.KeyEvent;
import android.view.View;

import java.lang.reflect.Method;

/**
 * Base of small value classes, with the static helpers they share.
 */
public class CommonHelpers {

    /**
     * Set once the action bar's onMenuKeyEvent lookup has run; the method stays null if missing.
     */
    public static boolean actionBarFieldsFetched;

    public static Method actionBarOnMenuKeyMethod;

    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    /**
     * From API 28 the platform offers keys to its own unhandled-key listeners, so nothing runs
     * here. Below it, no listener is registered ahead of the hierarchy in this app.
     */
    public static boolean dispatchBeforeHierarchy(View view, KeyEvent keyEvent) {
        return false;
    }
}
