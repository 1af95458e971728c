package com.ralretro.electricgramado2;

import android.app.job.JobParameters;
import android.app.job.JobService;

import unnamed.BackgroundTask;

/**
 * Job 22901: sends the pending security alerts off the main thread and finishes asking for a
 * retry while any alert stays unsent (BackgroundTask mode 0).
 */
public final class AlertaSegurancaJob extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        new Thread(new BackgroundTask(this, params, 0)).start();
        return true;
    }

    /** A job stopped before it finished is run again. */
    @Override
    public boolean onStopJob(JobParameters params) {
        return true;
    }
}
