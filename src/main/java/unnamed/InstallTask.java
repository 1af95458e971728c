package unnamed;

import com.ralretro.electricgramado2.MainActivity;

/**
 * Kind 1: a lock task attempt on the MainActivity target (its lockRunnable). Any other kind: the
 * UpdateManager target's poll (its pollRunnable), which runs the update check while the activity
 * is active and comes back after UpdateManager.POLL_INTERVAL_MS.
 */
public final class InstallTask implements Runnable {

    public final int kind;

    public final Object target;

    public InstallTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        if (kind == 1) {
            ((MainActivity) target).tryStartLockTask();
            return;
        }
        UpdateManager manager = (UpdateManager) target;
        if (manager.active && !manager.destroyed) {
            manager.runAction(new UpdateCheckTask(manager, 1));
            manager.handler.postDelayed(this, UpdateManager.POLL_INTERVAL_MS);
        }
    }
}
