package unnamed;

import android.view.View;

/**
 * Keeps the view whose window the keyboard belongs to (API 30 and later).
 */
public final class KeyboardControllerApi30 {

    public View view;

    public KeyboardControllerApi30(View view) {
        this.view = view;
    }
}
