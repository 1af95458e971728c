/*
 * Builds one activity-bound object per call to next, either for the back-dispatch setup or for
 * fully-drawn reporting, with the kind fixed at construction.
 */
package unnamed;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

/**
 * kind selects the result: 0 reports fully drawn, 1 wraps a kind-0 supplier in a DrawnReporter, 2
 * registers a new EmptyDispatcher, and anything else builds a ComponentHolder.
 */
public final class TaskSupplier implements ValueSupplier {
    public final int kind;

    public final Finalizer activity;

    public TaskSupplier(Finalizer activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object next() {
        switch (this.kind) {
            case 0:
                // Kind 0 returns Symbol.UNIT after reporting. Kind 1 pairs such a supplier with
                // fullyDrawnExecutor inside a DrawnReporter.
                this.activity.reportFullyDrawn();
                return Symbol.UNIT;
            case 1:
                return new DrawnReporter(this.activity.fullyDrawnExecutor, new TaskSupplier(this.activity, 0));
            case 2: {
                EmptyDispatcher input = new EmptyDispatcher();
                TaskScheduler scheduler = ((ValueObserver) ((ComponentHolder) this.activity.backDispatcherLazy.get()).loader.get()).scheduler;
                // The dispatcher is added to queue at -1 only when registrations.add reports it as
                // new.
                if (scheduler.registrations.add(input)) {
                    scheduler.queue.add(scheduler, input, -1);
                }
                return input;
            }
            default:
                ComponentHolder holder = new ComponentHolder(new DispatchRunnable(0, this.activity));
                // Before API 33 the holder is returned without back-callback wiring. From 33 up,
                // the BackCallbackObserver is added on the main thread: a call from another thread
                // posts an UpdateTask to the main looper instead of adding it directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (!CommonHelpers.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
                        new Handler(Looper.getMainLooper()).post(new UpdateTask(this.activity, holder, 3));
                    } else {
                        this.activity.lifecycleRegistry.addObserver(new BackCallbackObserver(holder, this.activity));
                    }
                }
                return holder;
        }
    }
}
