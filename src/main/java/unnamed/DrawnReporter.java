package unnamed;

import java.util.concurrent.Executor;

/**
 * Whether fully drawn was reported, with the executor and the task that report it.
 */
public final class DrawnReporter {

    public final Object lock = new Object();

    public boolean reported;

    public final Executor executor;

    public final ValueSupplier reportTask;

    public DrawnReporter(Executor executor, ValueSupplier reportTask) {
        this.executor = executor;
        this.reportTask = reportTask;
    }
}
