package unnamed;

/**
 * Turns one value into another.
 */
public interface Extractor {
    Object extract(Object o) throws Exception;
}
