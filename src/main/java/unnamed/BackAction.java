package unnamed;

/**
 * A back callback with the lifecycle owner it is bound to.
 */
public final class BackAction {

    public final WebBackCallback callback;

    public final ComponentActivityBase owner;

    public BackAction(WebBackCallback callback, ComponentActivityBase owner) {
        this.callback = callback;
        this.owner = owner;
    }
}
