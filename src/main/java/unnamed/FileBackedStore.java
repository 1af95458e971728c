/*
 * Abstract FileStore that only passes its base directory to the superclass.
 */
package unnamed;

import java.io.File;

public abstract class FileBackedStore extends FileStore {

    public FileBackedStore(File baseDirectory) {
        super(baseDirectory);
    }
}
