/*
 * Handles a back press for an input attached to a dispatcher. Unless already handled, it starts
 * the dispatcher. Then, when this input is the queue's active one at pending index -1, it takes
 * the pending or found entry and resets the queue. It then either runs the host or has the entry's
 * web view close a page dialog.
 */
package unnamed;

import android.webkit.WebView;

import com.ralretro.electricgramado2.MainActivity;

public abstract class BackHandler {

    /**
     * The dispatcher to which this input has been added.
     */
    public TaskScheduler dispatcher;

    public boolean handled;

    public void onBackHandled(boolean enabled) {

    }

    public final void handleBack() {
        if (dispatcher != null) {
            if(!handled) {
                dispatcher.start(this, null);
            }
            JsonFieldExtractor dispatchSiteHolder = dispatcher.dispatcherHolder;
            EventQueue state = dispatcher.queue;
            state.getClass();
            // Otherwise the queue is left exactly as it was.
            if (equals(state.activeInput) && -1 == state.pendingIndex) {
                BackCallbackEntry entry = state.pendingEvent;
                if (entry == null) {
                    entry = state.findEvent(-1);
                }
                // Cleared before dispatch, so neither branch leaves a stale entry behind.
                state.pendingEvent = null;
                state.pendingIndex = 0;
                state.activeInput = null;
                if (entry == null) {
                    ((ComponentHolder) dispatchSiteHolder.source).host.run();
                } else {
                    WebBackCallback eventTarget =
                            entry.target;
                    // Closes an open <dialog> in the page, if there is one
                    String script = "(function(){var d=document.querySelector('dialog[open]');if(d){d.close();return true;}return false;})()";
                    WebView holderWebView = eventTarget.webView;
                    MainActivity holderActivity = eventTarget.activity;

                    holderWebView.evaluateJavascript(script, new BooleanResultCallback(eventTarget, holderActivity));
                }

                state.stateHolder = IdleState.INSTANCE;
            }

            // Reset so the next press starts the dispatcher again.
            this.handled = false;
        } else {
            ErrorReporter.report("This input is not added to any dispatcher.");
        }
    }

}
