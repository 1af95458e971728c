/*
 * An immutable, serializable pair with value-based equality and hashing.
 */
package unnamed;

import java.io.Serializable;

public final class SerializablePair implements Serializable {
    public final Object first;
    public final Serializable second;

    public SerializablePair(Serializable first, Serializable second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj instanceof SerializablePair) {
            SerializablePair other = (SerializablePair) obj;
            // The first element is compared through CommonHelpers.areEqual, and the second
            // directly with equals().
            if (CommonHelpers.areEqual(this.first, other.first) && this.second.equals(other.second)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        Object obj = this.first;
        // Combines the hashes as 31 times the first's hash plus the second's hash. A null first
        // counts as 0, so the pair's hash is then just the second's hash.
        int firstHash = (obj == null ? 0 : obj.hashCode()) * 31;
        return this.second.hashCode() + firstHash;
    }

    @Override
    public final String toString() {
        return "(" + this.first + ", " + this.second + ")";
    }
}
