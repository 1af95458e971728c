/*
 * Iterator over positions from 0 up to an end bound taken from source.c at construction. next
 * reads through g when flags is 0 and through k otherwise, and remove passes the last returned
 * position to i.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class IndexedIterator implements Iterator, IteratorMarker {
    public int flags;

    public boolean canRemove;

    public int index;
    public int version;

    public x source;

    public IndexedIterator(x source, int flags) {
        this(source.c);
        this.flags = flags;
        this.source = source;
    }

    @Override
    public final boolean hasNext() {
        // version is the exclusive end position, and remove lowers it along with index.
        return this.index < this.version;
    }

    @Override
    public final Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        int index = this.index;
        int flags = this.flags;
        x source = this.source;
        Object value;
        switch (flags) {
            case 0:
                value = source.g(index);
                break;
            default:
                value = source.k(index);
                break;
        }
        this.index++;
        this.canRemove = true;
        return value;
    }

    @Override
    public final void remove() {
        // remove is allowed once per next. Stepping index back onto the returned position means
        // the following next reads that same position again. A second remove, or a remove before
        // any next, only reports an error.
        if (this.canRemove) {
            this.index--;
            int flags = this.flags;
            x source = this.source;
            switch (flags) {
                case 0: {
                    source.i(this.index);
                    break;
                }
                default: {
                    source.i(this.index);
                    break;
                }
            }
            this.version--;
            this.canRemove = false;
            return;
        }
        ErrorReporter.report("Call next() before removing an element.");
    }

    public IndexedIterator(int version) {
        this.version = version;
    }
}
