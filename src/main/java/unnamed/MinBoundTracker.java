package unnamed;

public final class MinBoundTracker {
    public Bound minimum;
    public Node next;

    /**
     * During next.accept, minimum is the lower of the key's bound and the previous minimum.
     * Afterwards it is set to the key's bound.
     */
    public final void accept(Sink sink, KeyProvider key) {
        Bound bound = key.getBound();
        Bound tempMin = minimum;
        minimum = bound.compareTo(tempMin) < 0 ? bound : tempMin;
        next.accept(sink, key);
        minimum = bound;
    }
}
