/*
 * Collects registrations in insertion-ordered sets and forwards each new one to an EventQueue.
 * Only priorities 0 and 1 are accepted; other values are reported and dropped. start primes the
 * queue only while its pendingIndex is 0, setting it to -1, so later start calls do nothing until
 * that index returns to 0.
 */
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
		handlers = new LinkedHashSet();
		registrations = new LinkedHashSet();
	}

	public final void enqueue(BackCallbackRegistration backCallbackRegistration, int priority) {
		if (priority != 1 && priority != 0) {
			ErrorReporter.report("Unsupported priority value: ", priority);
			return;
		}
		// add returns false for an equal registration already present, so enqueuing it twice
		// queues it only once.
		if (this.registrations.add(backCallbackRegistration)) {
			this.queue.add(this, backCallbackRegistration, priority);
		}
	}

	public final void start(BackHandler backHandler, Callback callback) {
		EventQueue eventQueue = this.queue;
		if (eventQueue.pendingIndex == 0) {
			eventQueue.pendingEvent = eventQueue.findEvent(-1);
			eventQueue.pendingIndex = -1;
			eventQueue.activeInput = backHandler;
			if (callback != null) {
				eventQueue.stateHolder = new InProgressState(callback);
			}
		}
	}
}
