package unnamed;

/**
 * Empty base of the static helper classes.
 */
public abstract class AbstractUtil {
}
