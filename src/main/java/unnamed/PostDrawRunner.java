/*
 * Runs a pending action on the next draw of the host window, then removes itself as a draw
 * listener. execute stores the action. If the listener is attached, it forces a redraw: directly
 * on the main thread, through postInvalidate from any other thread. If not, it posts a
 * DeferredAction for the next animation frame. onDraw runs the action once. The listener is
 * detached after that if the render state is ready, or on the first draw after a 10-second
 * deadline when nothing is pending.
 */
package unnamed;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.concurrent.Executor;

public final class PostDrawRunner implements ViewTreeObserver.OnDrawListener, Runnable, Executor {

    public Runnable pendingAction;
    public final HostActivity host;
    public boolean drawPending;
    public final long deadline;

    public PostDrawRunner(HostActivity host) {
        this.host = host;
        this.deadline = SystemClock.uptimeMillis() + 10000L;
    }

    public final void attach(View view) {
        if (!this.drawPending) {
            // drawPending prevents registering the same listener twice.
            this.drawPending = true;
            view.getViewTreeObserver().addOnDrawListener(this);
        }
    }

    @Override
    public final void execute(Runnable command) {
        command.getClass();
        this.pendingAction = command;
        HostActivity host = this.host;
        View decore = host.getWindow().getDecorView();
        decore.getClass();
        if (this.drawPending) {
            if (AppUtils.objectsEqual(Looper.myLooper(), Looper.getMainLooper())) {
                decore.invalidate();
            } else {
                decore.postInvalidate();
            }
        } else {
            decore.postOnAnimation(new DeferredAction(1, this));
        }
    }

    @Override
    public final void onDraw() {
        Runnable node = this.pendingAction;
        if (node != null) {
            node.run();
            // Cleared after running so that a later draw does not repeat the action.
            this.pendingAction = null;
            HostActivity host = this.host;
            RenderState renderState = (RenderState) host.renderState.get();
            boolean ready;
            synchronized (renderState.lock) {
                ready = renderState.ready;
            }
            if (ready) {
                this.drawPending = false;
                View decorView = host.getWindow().getDecorView();
                // Removal is posted rather than done inline, because ViewTreeObserver does not
                // allow removing an OnDrawListener while onDraw is being dispatched.
                decorView.post(this);
            }
        } else if (SystemClock.uptimeMillis() > this.deadline) {
            this.drawPending = false;
            View decorView2 = this.host.getWindow().getDecorView();
            decorView2.post(this);
        }
    }

    @Override
    public final void run() {
        View decorView = this.host.getWindow().getDecorView();
        ViewTreeObserver observer = decorView.getViewTreeObserver();
        observer.removeOnDrawListener(this);
    }
}
