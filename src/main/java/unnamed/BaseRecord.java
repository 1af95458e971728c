package unnamed;

/**
 * Base that keeps one int tag.
 */
public abstract class BaseRecord {

    public final int tag;

    public BaseRecord(int tag) {
        this.tag = tag;
    }
}
