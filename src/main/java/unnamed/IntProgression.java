/*
 * Arithmetic progression of ints from first toward last by a nonzero step. The constructor moves
 * last onto the final value actually reached. Equality and hashing treat every empty progression
 * as the same value, and iteration is handed to ProgressionIterator with the adjusted bounds.
 */
package unnamed;

import java.util.Iterator;

public final class IntProgression implements Iterable, Interval {
    public final int first;
    public final int last;
    public final int step;

    static {
        // Built and discarded at class load; (1, 0, 1) is empty because first > last with a
        // positive step.
        new IntProgression(1, 0, 1);
    }

    public IntProgression(int start, int end, int step) {
        if (step == 0) {
            throw new IllegalArgumentException("Step must be non-zero.");
        }
        // MIN_VALUE is rejected because the negative branch computes -step, which would overflow.
        if (step == Integer.MIN_VALUE) {
            throw new IllegalArgumentException("Step must be greater than Int.MIN_VALUE to avoid overflow on negation.");
        }
        this.first = start;
        // Moves the end onto the last value reachable from start in whole steps.
        if (step <= 0) {
            if (step >= 0) {
                throw new IllegalArgumentException("Step is zero.");
            }
            // Example with step -3 from 10 down to 2: 10 mod 3 = 1, 2 mod 3 = 2, and (1 - 2) mod 3
            // = 2, so last becomes 4, the final value of 10, 7, 4. The ternaries turn Java's
            // signed remainder into 0..steps-1 so negative bounds work too.
            if (start > end) {
                int steps = -step;
                int rem1 = start % steps;
                int a1 = rem1 < 0 ? rem1 + steps : rem1;
                int rem2 = end % steps;
                int b1 = rem2 < 0 ? rem2 + steps : rem2;
                int diff = (a1 - b1) % steps;
                int offset = diff < 0 ? diff + steps : diff;
                end += offset;
            }
        } else if (start < end) {
            int steps = step;
            int rem1 = end % steps;
            int b1 = rem1 < 0 ? rem1 + steps : rem1;
            int rem2 = start % steps;
            int a1 = rem2 < 0 ? rem2 + steps : rem2;
            int diff = (b1 - a1) % steps;
            int offset = diff < 0 ? diff + steps : diff;
            end -= offset;
        }
        this.last = end;
        this.step = step;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof IntProgression)) {
            return false;
        }
        IntProgression other = (IntProgression) obj;
        // All empty progressions are equal to each other.
        return isEmpty() && other.isEmpty() || (this.first == other.first && this.last == other.last && this.step == other.step);
    }

    @Override
    public final int hashCode() {
        if (isEmpty()) {
            return -1;
        }
        // Only first and last feed the hash. Non-empty progressions that are equal also share
        // their step, and every empty one hashes to -1, matching equals.
        return (this.first * 31) + this.last;
    }

    public final boolean isEmpty() {
        // With a negative step the progression runs downward, so it is empty when first < last.
        return this.step > 0 ? this.first > this.last : this.first < this.last;
    }

    @Override
    public final Iterator iterator() {
        return new ProgressionIterator(this.first, this.last, this.step);
    }

    @Override
    public final String toString() {
        return this.first + ".." + this.last;
    }
}
