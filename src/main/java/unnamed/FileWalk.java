package unnamed;

import java.io.File;

/**
 * A walk over a file and everything under it.
 */
public final class FileWalk {

    public final File start;

    public FileWalk(File start) {
        this.start = start;
    }
}
