/*
 * BackHandler that builds its own TaskScheduler around a mode-0 JsonFieldExtractor of the source,
 * registers itself with it, and ignores back-handled notifications.
 */
package unnamed;

public final class ValueObserver extends BackHandler {
    public final TaskScheduler scheduler;

    public ValueObserver(ComponentHolder source) {
        TaskScheduler scheduler = new TaskScheduler(new JsonFieldExtractor(0, source));
        // add returns false if this observer is already present, and then no queue entry is added.
        if (scheduler.registrations.add(this)) {
            scheduler.queue.add(scheduler, this, -1);
        }
        this.scheduler = scheduler;
    }

    @Override
    public final void onBackHandled(boolean enabled) {
    }
}
