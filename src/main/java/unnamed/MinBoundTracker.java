package unnamed;

public final class MinBoundTracker {
    public LifecycleState minimum;
    public LifecycleEventListener next;

    /**
     * During next.onStateChanged, minimum is the lower of the event's target state and the previous
     * minimum. Afterwards it is set to that target state.
     */
    public final void accept(ComponentActivityBase owner, LifecycleEvent event) {
        LifecycleState bound = event.getTargetState();
        LifecycleState tempMin = minimum;
        minimum = bound.compareTo(tempMin) < 0 ? bound : tempMin;
        next.onStateChanged(owner, event);
        minimum = bound;
    }
}
