package unnamed;

import java.util.ArrayDeque;
import java.util.ArrayList;

/**
 * The back handlers, newest first, and the inputs that deliver Back to them. Inputs are told
 * whether any handler is enabled, so they take Back only while one is.
 */
public final class EventQueue {

    public final ArrayDeque<BackCallbackEntry> handlerStack = new ArrayDeque<>();

    public final ArrayList<BackHandler> inputs = new ArrayList<>();

    /**
     * The input whose Back is under way, with the entry it goes to; pendingIndex is -1 meanwhile.
     */
    public BackHandler activeInput;

    public int pendingIndex;

    public BackCallbackEntry pendingEvent;

    /**
     * IdleState.INSTANCE, or an InProgressState while a gesture runs.
     */
    public Object stateHolder = IdleState.INSTANCE;

    public final void add(TaskScheduler scheduler, BackHandler input, int priority) {
        input.dispatcher = scheduler;
        inputs.add(input);
        input.onBackHandled(findEvent(-1) != null);
    }

    /**
     * The newest enabled handler, or null.
     */
    public final BackCallbackEntry findEvent(int direction) {
        for (BackCallbackEntry entry : handlerStack) {
            if (entry.isEnabled()) {
                return entry;
            }
        }
        return null;
    }

    public final void refreshEnabled() {
        boolean enabled = findEvent(-1) != null;
        for (BackHandler input : inputs) {
            input.onBackHandled(enabled);
        }
    }
}
