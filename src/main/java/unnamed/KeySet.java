/*
 * Set view over an x instance. Lookups, removals and clear go straight to it, while add and addAll
 * always throw UnsupportedOperationException. The size is read from its c field, and elements are
 * read by position through g, so hashing and array copies walk positions 0 to c - 1.
 */
package unnamed;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public final class KeySet implements Set {
    public final x map;

    public KeySet(x map) {
        this.map = map;
    }

    @Override
    public final boolean add(Object obj) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean addAll(Collection collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void clear() {
        this.map.clear();
    }

    @Override
    public final boolean contains(Object obj) {
        return this.map.containsKey(obj);
    }

    @Override
    public final boolean containsAll(Collection collection) {
        return this.map.b(collection);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof Set) {
            Set set = (Set) obj;
            try {
                x map = this.map;
                // Two sets are equal when their sizes match and map.b accepts the other set. A
                // NullPointerException or ClassCastException during the check counts as unequal.
                if (map.c != set.size() || !map.b(set)) {
                    return false;
                }
                return true;
            } catch (NullPointerException | ClassCastException unused) {
                return false;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        x map = this.map;
        // The hash is the sum of the element hashes, with null counted as 0, which matches the Set
        // contract and ignores order.
        int index = map.c - 1;
        int hash = 0;
        while (index >= 0) {
            Object key = map.g(index);
            hash += key == null ? 0 : key.hashCode();
            index--;
        }
        return hash;
    }

    @Override
    public final boolean isEmpty() {
        return this.map.isEmpty();
    }

    @Override
    public final Iterator iterator() {
        return new IndexedIterator(this.map, 0);
    }

    @Override
    public final boolean remove(Object obj) {
        x map = this.map;
        // A negative position from e returns false without touching the map. Otherwise that
        // position is passed to i.
        int index = map.e(obj);
        if (index >= 0) {
            map.i(index);
            return true;
        }
        return false;
    }

    @Override
    public final boolean removeAll(Collection collection) {
        x map = this.map;
        // The result is true only when c differs after h has been called with every element of the
        // collection.
        int oldSize = map.c;
        Iterator it = collection.iterator();
        while (it.hasNext()) {
            map.h(it.next());
        }
        if (oldSize != map.c) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean retainAll(Collection collection) {
        x map = this.map;
        int oldSize = map.c;
        // Positions are tested from c - 1 down to 0, and i removes each one whose element the
        // collection lacks.
        for (int index = oldSize - 1; index >= 0; index--) {
            if (!collection.contains(map.g(index))) {
                map.i(index);
            }
        }
        if (oldSize != map.c) {
            return true;
        }
        return false;
    }

    @Override
    public final int size() {
        return this.map.c;
    }

    @Override
    public final Object[] toArray(Object[] objArr) {
        x map = this.map;
        int size = map.c;
        // A too-small array is replaced by a new one of the same component type. In a longer
        // array, the slot just past the last element is set to null: size 3 in a length-5 array
        // fills 0 to 2 and nulls index 3.
        if (objArr.length < size) {
            objArr = (Object[]) Array.newInstance(objArr.getClass().getComponentType(), size);
        }
        for (int index = 0; index < size; index++) {
            objArr[index] = map.g(index);
        }
        if (objArr.length > size) {
            objArr[size] = null;
        }
        return objArr;
    }

    @Override
    public final Object[] toArray() {
        x map = this.map;
        int size = map.c;
        Object[] objArr = new Object[size];
        for (int index = 0; index < size; index++) {
            objArr[index] = map.g(index);
        }
        return objArr;
    }
}
