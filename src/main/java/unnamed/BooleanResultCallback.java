package unnamed;

import android.webkit.ValueCallback;

import com.ralretro.electricgramado2.MainActivity;

public final class BooleanResultCallback implements ValueCallback {
    public final MainActivity activity;
    public final WebBackCallback listener;

    public BooleanResultCallback(WebBackCallback eventTarget, MainActivity mainActivity) {
        this.listener = eventTarget;
        this.activity = mainActivity;
    }

    @Override
    public final void onReceiveValue(Object result) {
        // Any script result other than "true" deactivates the listener, passes Back on to the
        // back dispatcher, then reactivates it.
        if (!CommonHelpers.areEqual((String)result, "true")) {
            WebBackCallback eventTarget = this.listener;
            eventTarget.setActive(false);
            ComponentHolder holder = (ComponentHolder)this.activity.backDispatcherLazy.get();
            ((ValueObserver) holder.loader.get()).handleBack();
            eventTarget.setActive(true);
        }
    }
}
