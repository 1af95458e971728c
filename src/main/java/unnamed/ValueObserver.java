package unnamed;

public final class ValueObserver extends StateObserver {
    public final ObservedValue subscription;

    public ValueObserver(Producer source) {
        ObservedValue queue = new ObservedValue(new JsonFieldExtractor(0, source));
        // Dispatches only when add reports the observer as newly added.
        if (queue.scheduled.add(this)) {
            queue.queue.dispatch(queue, this, -1);
        }
        this.subscription = queue;
    }

    @Override
    public final void onStateChanged(boolean state) {
    }
}
