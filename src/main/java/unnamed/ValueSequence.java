/*
 * Iterator source; ConsumableSequence wraps one to permit a single traversal.
 */
package unnamed;

import java.util.Iterator;

public interface ValueSequence {
    Iterator iterator();
}
