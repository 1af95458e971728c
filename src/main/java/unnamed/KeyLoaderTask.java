/*
 * Each next call returns a new ValueObserver over the same holder, whatever the kind.
 */
package unnamed;

/**
 * Builds the back dispatcher of a ComponentHolder.
 */
public final class KeyLoaderTask implements ValueSupplier {

    public final int kind;

    public final ComponentHolder holder;

    public KeyLoaderTask(int kind, ComponentHolder holder) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public final Object next() {
        return new ValueObserver(holder);
    }
}
