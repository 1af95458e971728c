package unnamed;

import android.webkit.ValueCallback;

import com.ralretro.electricgramado2.MainActivity;

public final class BooleanResultCallback implements ValueCallback {
    public final MainActivity activity;
    public final EventTarget listener;

    public BooleanResultCallback(EventTarget eventTarget, MainActivity mainActivity) {
        this.listener = eventTarget;
        this.activity = mainActivity;
    }

    @Override // android.webkit.ValueCallback
    public final void onReceiveValue(Object obj) {
        // Any script result other than "true" deactivates the listener, applies the loaded
        // component, then reactivates it.
        if (!CommonHelpers.areEqual((String)obj, "true")) {
            EventTarget eventTarget = this.listener;
            eventTarget.setActive(false);
            ComponentHolder trackHolder = (ComponentHolder)this.activity.componentHolder.getValue();
            ((LoadedComponent) trackHolder.loader.getValue()).apply();
            eventTarget.setActive(true);
        }
    }
}
