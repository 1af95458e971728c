package unnamed;

/**
 * One back handler in a dispatcher's stack. It takes Back while its owner is started and its
 * callback is enabled.
 */
public final class BackCallbackEntry {

    public final WebBackCallback target;

    public final BackAction action;

    public TaskScheduler scope;

    public boolean active;

    public BackCallbackEntry(WebBackCallback target, BackAction action) {
        this.target = target;
        this.action = action;
    }

    public final void setEnabled(boolean active) {
        this.active = active;
        if (scope != null) {
            scope.queue.refreshEnabled();
        }
    }

    public final boolean isEnabled() {
        return active && target.enabled;
    }
}
