/*
 * Walks an EntryList as a cursor over its linked entries, starting at the list head and following
 * next links. It also acts as an EntryListener, so it can stay valid when the entry it points at
 * is removed.
 */
package unnamed;

import java.util.Iterator;

public final class EntryIterator extends EntryListener implements Iterator {
    public LinkedEntry current;
    public final EntryList map;
    public boolean first;

    public EntryIterator(EntryList entryList) {
        this.map = entryList;
        this.first = true;
    }

    /**
     * If the removed entry is the cursor's current one, the cursor steps back to its prev; with no
     * prev, it resets so the next call reads the list head again.
     */
    @Override
    public final void entryRemoved(LinkedEntry linkedEntry) {
        LinkedEntry entry = this.current;
        if (linkedEntry == entry) {
            LinkedEntry prev = entry.prev;
            this.current = prev;
            this.first = prev == null;
        }
    }

    @Override
    public final boolean hasNext() {
        if (this.first) {
            if (this.map.head == null) {
                return false;
            }
        } else {
            LinkedEntry entry = this.current;
            if (entry == null || entry.next == null) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final Object next() {
        // Past the end this returns null rather than throwing.
        if (this.first) {
            this.first = false;
            this.current = this.map.head;
        } else {
            LinkedEntry entry = this.current;
            this.current = entry != null ? entry.next : null;
        }
        return this.current;
    }
}
