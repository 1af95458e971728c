/*
 * List base for subclasses that supply only elementCount and elementAt; size() returns
 * elementCount and remove(int) returns elementAt for that index.
 */
package unnamed;

import java.util.AbstractList;
import java.util.List;

public abstract class IndexedList extends AbstractList implements List, MutableListMarker {

    public IndexedList() {
    }

    @Override
    public final Object remove(int index) {
        return elementAt(index);
    }

    @Override
    public final int size() {
        return elementCount();
    }

    public abstract int elementCount();

    public abstract Object elementAt(int index);

    public IndexedList(int unused) {
    }
}
