package unnamed;

import android.os.Looper;

import java.util.ArrayList;

/**
 * Holds the owner's lifecycle state and brings each observer to it one event at a time, so an
 * observer added late still sees ON_CREATE, ON_START and so on. An observer may remove itself
 * while an event is being sent.
 */
public final class LifecycleRegistry {

    public LifecycleState state = LifecycleState.INITIALIZED;

    public final ComponentActivityBase owner;

    public final ArrayList<MinBoundTracker> observers = new ArrayList<>();

    public LifecycleRegistry(ComponentActivityBase owner) {
        this.owner = owner;
    }

    public final void addObserver(LifecycleEventListener observer) {
        for (MinBoundTracker record : observers) {
            if (record.next == observer) {
                return;
            }
        }
        MinBoundTracker record = new MinBoundTracker();
        record.minimum = state == LifecycleState.DESTROYED ? LifecycleState.DESTROYED : LifecycleState.INITIALIZED;
        record.next = observer;
        observers.add(record);
        sync(record);
    }

    public final void removeObserver(LifecycleEventListener observer) {
        for (int i = 0; i < observers.size(); i++) {
            if (observers.get(i).next == observer) {
                observers.remove(i);
                return;
            }
        }
    }

    public final void handleLifecycleEvent(LifecycleEvent event) {
        enforceMainThreadIfNeeded("handleLifecycleEvent");
        moveToState(event.getTargetState());
    }

    public final void moveToState(LifecycleState next) {
        if (state == next) {
            return;
        }
        state = next;
        // A copy, so observers that remove themselves or add others do not upset the loop.
        for (MinBoundTracker record : new ArrayList<>(observers)) {
            sync(record);
        }
    }

    /**
     * Sends the record's observer the events between its state and the current one, stopping as
     * soon as the observer is removed.
     */
    public final void sync(MinBoundTracker record) {
        while (observers.contains(record) && record.minimum != state) {
            LifecycleEvent event = record.minimum.compareTo(state) < 0
                    ? LifecycleEvent.Companion.upFrom(record.minimum)
                    : LifecycleEvent.Companion.downFrom(record.minimum);
            if (event == null) {
                return;
            }
            record.accept(owner, event);
        }
    }

    public final void enforceMainThreadIfNeeded(String methodName) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Method " + methodName + " must be called on the main thread");
        }
    }
}
