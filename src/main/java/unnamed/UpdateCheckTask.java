package unnamed;

import android.content.SharedPreferences;

import java.util.List;

public final class UpdateCheckTask implements ValueSupplier {

    public final int mode;

    public final UpdateManager owner;

    public UpdateCheckTask(UpdateManager owner, int mode) {

        this.mode = mode;

        this.owner = owner;
    }

    /**
     * Every mode returns Symbol.UNIT. Mode 1 resumes the download and sets status true. Mode 2
     * only resumes. Any other mode resumes and sets status false.
     */
    @Override
    public final Object next() {

        UpdateManager p = owner;

        switch (mode) {

            case 0: {

                SharedPreferences prefs =

                        p.prefs;

                String versao = "";

                // Both a missing and a null version become "".
                String v = prefs.getString("versao", "");

                if (v != null) {

                    versao = v;
                }

                Object apk;

                try {

                    apk =

                            p.getApkFile(

                                    versao
                            );

                } catch (Exception e) {

                    // -1 means no download is stored. A failure is reported only for a positive id
                    // and a valid version.
                    long downloadId = prefs.getLong("download", -1L);

                    if (downloadId > 0L && UpdateManager.isUsableVersion(versao)) {

                        p.onDownloadFailed(

                                downloadId,

                                versao
                        );
                    }

                    return Symbol.UNIT;
                }

                // On success the APK is handed to the manager's handler as an UpdateTask.
                p.handler.post(new UpdateTask(p, apk, 0));

                return Symbol.UNIT;
            }

            case 1:

                p.resumeDownload();

                p.setStatus(true);

                return Symbol.UNIT;

            case 2: {

                List list = UpdateManager.DEFAULT_LIST;

                p.resumeDownload();

                return Symbol.UNIT;
            }

            default: {

                List list = UpdateManager.DEFAULT_LIST;

                p.resumeDownload();

                p.setStatus(false);

                return Symbol.UNIT;
            }
        }
    }
}
