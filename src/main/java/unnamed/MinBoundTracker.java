package unnamed;

public final class MinBoundTracker {
    public LifecycleState minimum;
    public LifecycleEventListener next;

    /**
     * During next.accept, minimum is the lower of the key's bound and the previous minimum.
     * Afterwards it is set to the key's bound.
     */
    public final void accept(ComponentActivityBase sink, LifecycleEvent key) {
        LifecycleState bound = key.getTargetState();
        LifecycleState tempMin = minimum;
        minimum = bound.compareTo(tempMin) < 0 ? bound : tempMin;
        next.onStateChanged(sink, key);
        minimum = bound;
    }
}
