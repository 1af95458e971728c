/*
 * hasNext is always true, so a caller must stop taking values itself; each iterator call starts a
 * fresh walk from the seed.
 */
package unnamed;

import java.util.Iterator;

/**
 * An endless sequence: the seed's value first, then each next value made from the one before.
 */
public final class RandomCodeSequence implements ValueSequence {

    public final ValueSupplier seed;

    public final Extractor next;

    public RandomCodeSequence(ValueSupplier seed, Extractor next) {
        this.seed = seed;
        this.next = next;
    }

    @Override
    public final Iterator iterator() {
        return new Iterator() {
            Object previous;

            @Override
            public boolean hasNext() {
                return true;
            }

            @Override
            public Object next() {
                try {
                    // A null previous means no value yet, so if the step returns null, the
                    // following call restarts from the seed.
                    previous = previous == null ? seed.next() : next.extract(previous);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                return previous;
            }
        };
    }
}
