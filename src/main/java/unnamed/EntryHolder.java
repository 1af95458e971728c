/*
 * Mutable holder for a single ProfileWrapper entry, unset until assigned.
 */
package unnamed;

public final class EntryHolder {

    public ProfileWrapper entry;
}
