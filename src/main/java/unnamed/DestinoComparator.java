package unnamed;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Set;

/**
 * Orders the selected destinos: those already in the saved catalog come first, in the catalog's
 * order, then the rest. The sort is stable, so the rest keep the order they were selected in.
 */
public final class DestinoComparator implements Comparator<String> {
    public final ArrayList<String> known;

    public DestinoComparator(Set<String> known) {
        this.known = new ArrayList<>(known);
    }

    @Override
    public final int compare(String first, String second) {
        return Integer.compare(rank(first), rank(second));
    }

    /** Position in the saved catalog, or after every known destino when it is not there. */
    public final int rank(String destino) {
        int index = known.indexOf(destino);
        return index < 0 ? known.size() : index;
    }
}
