/*
 * In mode 0, starts a one-thread pool and reruns itself there in mode 1. Mode 1 calls
 * CommonUtils.writeProfile with an inline executor, the default callback and false.
 */
package unnamed;

import android.content.Context;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class WorkerTask implements Runnable {

    public final int mode;

    public final Context context;

    public WorkerTask(Context context, int mode) {

        this.mode = mode;

        this.context = context;
    }

    @Override
    public final void run() {

        Context c = context;

        switch (mode) {
            case 0: {
                // Hands the work over to a single background thread.
                LinkedBlockingQueue<Runnable> q = new LinkedBlockingQueue<>();

                TimeUnit u = TimeUnit.MILLISECONDS;

                // Core size 0 with an unbounded queue still starts one worker, because the pool
                // has none. Keep-alive 0 lets that thread end as soon as the queue is empty.
                ThreadPoolExecutor tas = new ThreadPoolExecutor(

                        0,

                        1,

                        0L,

                        u,

                        q
                );

                Runnable r = new WorkerTask(c, 1);

                tas.execute(r);

                return;
            }
            default:
                CommonUtils.writeProfile(c, new InlineExecutor(), CommonUtils.DEFAULT_CALLBACK, false);
                return;
        }
    }
}
