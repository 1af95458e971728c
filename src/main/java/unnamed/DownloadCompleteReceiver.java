/*
 * Listens for DownloadManager completion broadcasts. When the finished download's id equals the
 * one stored under "download" in the manager's prefs, it hands the manager an UpdateCheckTask with
 * argument 2.
 */
package unnamed;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class DownloadCompleteReceiver extends BroadcastReceiver {
    public final UpdateManager manager;

    public DownloadCompleteReceiver(UpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (AppUtils.areEqual(intent != null ? intent.getAction() : null, DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            // The default here (-2) differs from the prefs default (-1), so a missing extra can
            // never match a missing stored id.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -2);
            if (downloadId == manager.prefs.getLong("download", -1)) {
                manager.runAction(new UpdateCheckTask(manager, 2));
            }
        }
    }
}
