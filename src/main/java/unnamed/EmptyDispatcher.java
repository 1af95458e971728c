package unnamed;

/**
 * Adds nothing to StateObserver, so all behavior comes from the superclass.
 */
public final class EmptyDispatcher extends BackHandler {
}
