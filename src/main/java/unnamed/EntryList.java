/*
 * Linked list of map entries from head to tail, with equality, hashing and printing based on the
 * entries' values. Each call to iterator creates a NodeIterator over the current head and tail and
 * records it as a weak key in iterators, so an iterator that nothing else references can still be
 * garbage collected. equals, hashCode and toString all walk the list through such iterators.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class EntryList implements Iterable {
    public LinkedEntry head;

    public LinkedEntry tail;

    public final WeakHashMap iterators;

    public int size;

    public EntryList() {
        this.iterators = new WeakHashMap();
        this.size = 0;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof EntryList)) {
            return false;
        }
        EntryList list = (EntryList) other;
        // Lists of different size are unequal without a walk. Otherwise entries are compared
        // pairwise, with null matching only null, and both lists must run out together.
        if (this.size != list.size) {
            return false;
        }
        Iterator currentIterator = iterator();
        Iterator otherIterator = list.iterator();
        while (((NodeIterator) currentIterator).hasNext() && ((NodeIterator) otherIterator).hasNext()) {
            Map.Entry entry = (Map.Entry) ((NodeIterator) currentIterator).next();
            Object otherEntry = ((NodeIterator) otherIterator).next();
            if (!(entry == null ? otherEntry == null : entry.equals(otherEntry))) {
                return false;
            }
        }
        return !((NodeIterator) currentIterator).hasNext() && !((NodeIterator) otherIterator).hasNext();
    }

    @Override
    public final int hashCode() {
        Iterator iterator = iterator();
        // The hash is the sum of the entry hashes, so equal lists always hash alike.
        int hash = 0;
        while (((NodeIterator) iterator).hasNext()) {
            hash += ((Map.Entry) ((NodeIterator) iterator).next()).hashCode();
        }
        return hash;
    }

    @Override
    public final Iterator iterator() {
        NodeIterator nodeIterator = new NodeIterator(this.head, this.tail, 0);
        this.iterators.put(nodeIterator, Boolean.FALSE);
        return nodeIterator;
    }

    @Override
    public final String toString() {
        // An empty list prints as []. Two entries print as [e1, e2], using each entry's own
        // toString.
        StringBuilder sb = new StringBuilder("[");
        Iterator iterator = iterator();
        while (((NodeIterator) iterator).hasNext()) {
            sb.append(((Map.Entry) ((NodeIterator) iterator).next()).toString());
            if (((NodeIterator) iterator).hasNext()) {
                sb.append(", ");
            }
        }
        sb.append("]");
        return sb.toString();
    }
}
