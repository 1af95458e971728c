/*
 * Schedules tasks into a TaskBuffer for a host callback. schedule accepts only priorities 0 and 1
 * and logs a warning for any other value. It enqueues a task only the first time the task is added
 * to running and ignores repeats. start activates a task only while the buffer state is 0: it
 * takes a snapshot, sets the state to -1, and emits a CallbackEvent when a callback is given.
 */
package unnamed;

import java.util.LinkedHashSet;

public final class TaskQueue {
    public final JsonFieldExtractor host;
    public final TaskBuffer queue;
    public final LinkedHashSet queued;
    public final LinkedHashSet running;

    public TaskQueue(JsonFieldExtractor elementCallback) {
        this.host = elementCallback;
        this.queue = new TaskBuffer();
        new LinkedHashSet();
        this.queued = new LinkedHashSet();
        this.running = new LinkedHashSet();
    }

    public final void schedule(ScheduledTask task, int priority) {
        if (priority == 1 || priority == 0) {
            if (this.running.add(task)) {
                this.queue.enqueue(this, task, priority);
                return;
            }
            return;
        }
        Preconditions.logWarning("Unsupported priority value: ", priority);
    }

    public final void start(ActiveTask task, TaskCallback callback) {
        TaskBuffer queue = this.queue;
        // Only starts while the buffer is idle
        if (queue.state == 0) {
            queue.snapshot = queue.createSnapshot(-1);
            queue.state = -1;
            queue.activeTask = task;
            if (callback != null) {
                queue.events.emit(new CallbackEvent(callback));
            }
        }
    }
}
