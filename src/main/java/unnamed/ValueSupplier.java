package unnamed;

/**
 * Produces a value on each call.
 */
public interface ValueSupplier {
    Object next();
}
