package unnamed;

import android.content.Intent;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Activity base that owns the activity-result registry and the back dispatcher. Back presses go
 * to the dispatcher first; release runs the platform's own back.
 */
public abstract class Finalizer extends ComponentActivityBase {

    public final AtomicInteger requestCounter = new AtomicInteger();

    public final ResultRegistry resultRegistry = new ResultRegistry(this);

    /**
     * The ComponentHolder of the back dispatcher, built on first use.
     */
    public final LazyRef backDispatcherLazy = new LazyRef(new TaskSupplier(this, 3));

    public final DrawDispatcher fullyDrawnExecutor = new DrawDispatcher(this);

    public final LazyRef drawReportLazy = new LazyRef(new TaskSupplier(this, 1));

    /**
     * The platform's back, which skips the dispatcher.
     */
    public static void release(Finalizer finalizer) {
        finalizer.platformBack();
    }

    public final void platformBack() {
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        ComponentHolder holder = (ComponentHolder) backDispatcherLazy.get();
        ((ValueObserver) holder.loader.get()).handleBack();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!resultRegistry.dispatchResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
