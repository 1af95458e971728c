/*
 * Defers one of two result deliveries, chosen by kind. Kind 0 reports a failed intent-sender
 * launch to a ResultRegistry as a cancelled result. Any other kind passes value to a Callback2
 * under requestCode.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public final class ActivityResultRunnable implements Runnable {

    public final Object target;

    public final int requestCode;

    public final Object value;

    public final int kind;

    public ActivityResultRunnable(Object target, int requestCode, Object value, int kind) {
        this.kind = kind;
        this.target = target;
        this.requestCode = requestCode;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ResultRegistry registry = (ResultRegistry) this.target;
                IntentSender.SendIntentException sendIntentException = (IntentSender.SendIntentException) this.value;
                // The cancelled result carries the SendIntentException as an extra, on an intent
                // whose action marks it as an intent-sender request, so the receiver can tell that
                // the launch itself failed.
                registry.dispatchResult(this.requestCode, Activity.RESULT_CANCELED, new Intent().setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST").putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", sendIntentException));
                return;
            default:
                ((Callback2) this.target).onResult(this.requestCode, this.value);
                return;
        }
    }
}
