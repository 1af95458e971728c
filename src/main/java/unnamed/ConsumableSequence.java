/*
 * Wraps a ValueSequence so it can be iterated only once. The first iterator() call takes the
 * source and clears it, and any later call goes to Preconditions.fail.
 */
package unnamed;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

public final class ConsumableSequence implements ValueSequence {
    public final AtomicReference sourceRef;

    public ConsumableSequence(ValueSequence sequenceSource) {
        this.sourceRef = new AtomicReference(sequenceSource);
    }

    @Override
    public final Iterator iterator() {
        // getAndSet lets only one of several concurrent callers see the non-null source.
        Object source = this.sourceRef.getAndSet(null);
        if (source != null) {
            return ((ValueSequence) source).iterator();
        }
        Preconditions.fail("This sequence can be consumed only once.");
        return null;
    }
}
