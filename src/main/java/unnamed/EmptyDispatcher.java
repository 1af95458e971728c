package unnamed;

/**
 * Adds nothing to BackHandler, so all behavior comes from the superclass.
 */
public final class EmptyDispatcher extends BackHandler {
}
