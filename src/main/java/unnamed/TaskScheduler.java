package unnamed;

import java.util.LinkedHashSet;

/**
 * Keeps registered entries and hands each newly added one, with its priority,
 * to an {@link EventQueue}.
 */
public final class TaskScheduler {
	public final JsonFieldExtractor dispatcherHolder;
	public final EventQueue queue;
	public final LinkedHashSet handlers;
	public final LinkedHashSet registrations;

	public TaskScheduler(JsonFieldExtractor dispatcherHolder) {
		this.dispatcherHolder = dispatcherHolder;
		queue = new EventQueue();
		new LinkedHashSet();
		handlers = new LinkedHashSet();
		registrations = new LinkedHashSet();
	}

	public final void enqueue(BackCallbackRegistration backCallbackRegistration, int n) {
		// Only priorities 0 and 1 are accepted; any other value is reported and ignored.
		if (n != 1 && n != 0) {
			ErrorReporter.report("Unsupported priority value: ", n);
			return;
		}
		// A registration that is already present is not queued again.
		if (this.registrations.add(backCallbackRegistration)) {
			this.queue.add(this, backCallbackRegistration, n);
		}
	}

	public final void start(BackHandler backHandler, Callback callback) {
		EventQueue eventQueue = this.queue;
		// After the first call, state is -1, so later calls do nothing. The callback is optional.
		if (eventQueue.pendingIndex == 0) {
			int n = -1;
			eventQueue.pendingEvent = eventQueue.findEvent(n);
			eventQueue.pendingIndex = n;
			eventQueue.activeInput = backHandler;
			if (callback != null) {
				eventQueue.stateHolder = new InProgressState(callback);
			}
		}
	}
}
