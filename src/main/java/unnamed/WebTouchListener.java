package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.ralretro.electricgramado2.MainActivity;

/**
 * Every touch restarts the idle timer. The touch itself still goes to the page.
 */
public final class WebTouchListener implements View.OnTouchListener {

    public final MainActivity activity;

    public WebTouchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        activity.scheduleIdleCheck();
        return false;
    }
}
