package unnamed;

/**
 * Runs on the licence executor after an integrity check and tries to send the pending security
 * alerts at once; the alert job retries whatever stays pending. Kind 1 is the only kind used.
 */
public final class IntegrityCheckTask implements Runnable {
    public final LicenseManager manager;
    public final int kind;

    public IntegrityCheckTask(LicenseManager manager, int kind) {
        this.manager = manager;
        this.kind = kind;
    }

    @Override
    public final void run() {
        try {
            SecurityCheck.sendPendingAlerts(this.manager.activity);
        } catch (Exception e) {
            // A failed send leaves the alerts pending for the job.
        }
    }
}
