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

    @Override // android.webkit.ValueCallback
    public final void onReceiveValue(Object obj) {
        // Any script result other than "true" deactivates the listener, applies the loaded
        // component, then reactivates it.
        if (!CommonHelpers.areEqual((String)obj, "true")) {
            WebBackCallback eventTarget = this.listener;
            eventTarget.setActive(false);
            ComponentHolder trackHolder = (ComponentHolder)this.activity.backDispatcherLazy.get();
            ((ValueObserver) trackHolder.loader.get()).handleBack();
            eventTarget.setActive(true);
        }
    }
}
