/*
 * Runs a task on the decor view's next draw pass. execute stores the task and forces a redraw, and
 * the draw listener runs it from onDraw. Listening goes on until the activity's drawn reporter has
 * reported, or, with no task pending, until ten seconds after construction. Either way, run is
 * posted to the decor view and removes the listener.
 */
package unnamed;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

import java.util.concurrent.Executor;

public final class DrawDispatcher implements ViewTreeObserver.OnDrawListener, Runnable, Executor {

    public final long deadline;

    public boolean drawPending;

    public Runnable pendingFrame;

    public final Finalizer activity;

    public DrawDispatcher(Finalizer activity) {

        this.activity = activity;

        // Example: built at uptime 5000 ms, the deadline is 15000 ms, and an empty draw at 15001
        // ms ends listening.
        this.deadline =
                SystemClock.uptimeMillis() + 10000L;
    }

    public final void attach(View view) {

        // Keeps the listener from being registered twice.
        if (drawPending) return; drawPending = true;

        ViewTreeObserver observer = view.getViewTreeObserver();

        observer.addOnDrawListener(this);
    }

    @Override
    public final void execute(Runnable task) {

        // A newer task replaces one that has not been drawn yet.
        this.pendingFrame = task;

        View v = activity.getWindow().getDecorView();

        if (drawPending) {

            // invalidate is only allowed on the UI thread, so other threads use postInvalidate.
            if (CommonUtils.areEqual(
                            Looper.myLooper(),
                            Looper.getMainLooper())) {

                v.invalidate();

            } else {

                v.postInvalidate();
            }

        } else {

            // Not attached yet: runs the task on the next animation frame.
            v.postOnAnimation(new DispatchRunnable(1, this));
        }
    }

    @Override
    public final void onDraw() {

        Runnable r = pendingFrame;

        if (r != null) {

            r.run();

            // Cleared after running, so each task runs once.
            pendingFrame = null;

            DrawnReporter state = (DrawnReporter) activity.drawReportLazy.get();

            boolean closed;

            synchronized (state.lock) {

                closed = state.reported;
            }

            // Until the reporter has reported, the listener stays to run later tasks.
            if (closed == false) return; drawPending = false;

            Window w = activity.getWindow();

            View v = w.getDecorView();

            // Removal is posted rather than done here, because ViewTreeObserver refuses
            // removeOnDrawListener during onDraw dispatch.
            v.post(this);

            return;
        }

        long now = SystemClock.uptimeMillis();

        if (now > deadline) {

            drawPending = false;

            Window w = activity.getWindow();

            View v = w.getDecorView();

            v.post(this);

        }
    }

    @Override
    public final void run() {

        Window w = activity.getWindow();

        View v = w.getDecorView();

        ViewTreeObserver vt = v.getViewTreeObserver();

        vt.removeOnDrawListener(this);
    }
}
