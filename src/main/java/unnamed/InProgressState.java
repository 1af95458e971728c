/*
 * State holding the latest Callback event. Two instances are equal when their events are equal,
 * and the hash is derived only from that event.
 */
package unnamed;

public final class InProgressState extends CommonHelpers {

    public final Callback latestEvent;

    public InProgressState(Callback callback) {
        // A null callback throws NullPointerException here.
        callback.getClass();
        this.latestEvent = callback;
    }

    @Override
    public final boolean equals(Object that) {
        if (this != that) {
            return that != null && InProgressState.class == that.getClass() && CommonHelpers.areEqual(this.latestEvent, ((InProgressState) that).latestEvent);
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.latestEvent.hashCode() - 31;
    }

    @Override
    public final String toString() {
        return "InProgress(latestEvent=" + this.latestEvent + ", direction=-1)";
    }
}
