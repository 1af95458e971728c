package unnamed;

public final class ValueObserver extends BackHandler {
    public final TaskScheduler subscription;

    public ValueObserver(ComponentHolder source) {
        TaskScheduler queue = new TaskScheduler(new JsonFieldExtractor(0, source));
        // Dispatches only when add reports the observer as newly added.
        if (queue.registrations.add(this)) {
            queue.queue.add(queue, this, -1);
        }
        this.subscription = queue;
    }

    @Override
    public final void onBackHandled(boolean state) {
    }
}
