/*
 * Value object pairing a history list with a current position, checked at construction: an empty
 * list needs index -1, and a non-empty list needs an index from 0 to size - 1. equals, hashCode
 * and toString all use both fields. The no-argument constructor passes -1 as the index.
 */
package unnamed;

import java.util.List;

public final class NavigationEventHistory {

    public final List mergedHistory;
    public final int currentIndex;

    public NavigationEventHistory(List mergedHistory, int currentIndex) {
        this.mergedHistory = mergedHistory;
        this.currentIndex = currentIndex;
        // Only an empty list with -1 skips the check. With size 3, indexes 0 to 2 pass, while 3
        // and -1 throw; an empty list with index 0 also throws.
        if (!mergedHistory.isEmpty() || currentIndex != -1) {
            boolean valid = false;
            if (!mergedHistory.isEmpty()) {
                int lastIndex = mergedHistory.size() - 1;
                valid = currentIndex >= 0 && currentIndex < lastIndex + 1;
            }
            if (!valid) {
                StringBuilder sb = new StringBuilder("Invalid 'NavigationEventHistory' state: ");
                sb.append(" 'currentIndex' must be within the bounds of 'mergedHistory' (or -1 if empty).");
                sb.append(" Received: currentIndex = '").append(currentIndex).append("', bounds = '");
                m3 range = new m3(0, mergedHistory.size() - 1, 1);
                sb.append(range).append("'.");
                throw new IllegalArgumentException(sb.toString());
            }
        }
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || NavigationEventHistory.class != other.getClass()) {
            return false;
        }
        NavigationEventHistory that = (NavigationEventHistory) other;
        if (this.currentIndex == that.currentIndex && AppUtils.objectsEqual(this.mergedHistory, that.mergedHistory)) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Computed as list hash + 31 * currentIndex, using the same two fields as equals.
        int result = this.currentIndex * 31;
        return this.mergedHistory.hashCode() + result;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("NavigationEventHistory(currentIndex=");
        sb.append(this.currentIndex).append(", mergedHistory=").append(this.mergedHistory);
        sb.append(")");
        return sb.toString();
    }

    public NavigationEventHistory() {
        this(p1.a, -1);
    }
}
