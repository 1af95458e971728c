/*
 * Background step for an UpdateManager, chosen by mode. It either looks for the APK of the stored
 * version or resumes a download and asks for an update check.
 */
package unnamed;

import android.content.SharedPreferences;

import java.io.File;

public final class UpdateCheckTask implements ValueSupplier {

    public final int mode;

    public final UpdateManager owner;

    public UpdateCheckTask(UpdateManager owner, int mode) {

        this.mode = mode;

        this.owner = owner;
    }

    /**
     * Every mode returns Symbol.UNIT. Mode 1 resumes the download and checks for an update,
     * announcing an up-to-date app. Mode 2 only resumes. Any other mode resumes and checks quietly.
     */
    @Override
    public final Object next() {

        switch (mode) {

            case 0: {

                SharedPreferences prefs =

                        owner.prefs;

                String versao = "";

                // A missing or null stored version becomes an empty string before it reaches
                // getApkFile.
                String stored = prefs.getString("versao", "");

                if (stored != null) {

                    versao = stored;
                }

                File apk;

                try {

                    apk =

                            owner.getApkFile(

                                    versao
                            );

                } catch (Exception e) {

                    // Any exception means no APK is taken here. A recorded download id above 0
                    // with a usable version is reported as failed; otherwise nothing more happens.
                    long downloadId = prefs.getLong("download", -1L);

                    if (downloadId > 0L && UpdateManager.isUsableVersion(versao)) {

                        owner.onDownloadFailed(

                                downloadId,

                                versao
                        );
                    }

                    return Symbol.UNIT;
                }

                // A found APK goes to UpdateTask through the owner's handler, which moves that
                // step onto the handler's thread.
                owner.handler.post(new UpdateTask(owner, apk, 0));

                return Symbol.UNIT;
            }

            case 1:

                owner.resumeDownload();

                owner.checkForUpdate(true);

                return Symbol.UNIT;

            case 2: {

                owner.resumeDownload();

                return Symbol.UNIT;
            }

            default: {

                owner.resumeDownload();

                owner.checkForUpdate(false);

                return Symbol.UNIT;
            }
        }
    }
}
