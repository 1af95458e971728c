package unnamed;

/**
 * Runs its supplier on the first get and keeps the value for every later call.
 */
public final class LazyRef {
    public ValueSupplier supplier;
    public Object value;

    public LazyRef(ValueSupplier supplier) {
        this.supplier = supplier;
    }

    public final synchronized Object get() {
        if (supplier != null) {
            value = supplier.next();
            supplier = null;
        }
        return value;
    }
}
