package unnamed;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Iterator;

/**
 * Visits a walk bottom-up: each folder's contents before the folder, the start last, so deleting
 * in this order empties a tree.
 */
public final class FileWalkIterator implements Iterator {

    public final ArrayDeque<File> pending = new ArrayDeque<>();

    public FileWalkIterator(FileWalk walk) {
        add(walk.start);
    }

    public final void add(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                add(child);
            }
        }
        pending.add(file);
    }

    @Override
    public final boolean hasNext() {
        return !pending.isEmpty();
    }

    @Override
    public final Object next() {
        return pending.remove();
    }
}
