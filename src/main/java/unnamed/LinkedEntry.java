/*
 * Models an immutable key/value pair that is also a node in a doubly linked list. Only the next
 * and prev links can change.
 */
package unnamed;

import java.util.Map;

public final class LinkedEntry implements Map.Entry {
    public final Object key;
    public final Object value;
    public LinkedEntry next;
    public LinkedEntry prev;

    public LinkedEntry(Object key, Object value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Two entries are equal when they are the same object, or when both keys and both values are
     * equal by equals().
     */
    @Override
    public final boolean equals(Object obj) {
        if (obj != this) {
            if (obj instanceof LinkedEntry) {
                LinkedEntry p = (LinkedEntry) obj;
                if (this.key.equals(p.key) && this.value.equals(p.value)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final Object getKey() {
        return this.key;
    }

    @Override
    public final Object getValue() {
        return this.value;
    }

    /**
     * The key hash XOR the value hash, following the Map.Entry hashCode rule. Equal entries
     * therefore hash alike.
     */
    @Override
    public final int hashCode() {
        int keyHash = this.key.hashCode();
        return this.value.hashCode() ^ keyHash;
    }

    /**
     * The value is final, so any attempt to replace it throws.
     */
    @Override
    public final Object setValue(Object value) {
        throw new UnsupportedOperationException("An entry modification is not supported");
    }

    @Override
    public final String toString() {
        return this.key + "=" + this.value;
    }
}
