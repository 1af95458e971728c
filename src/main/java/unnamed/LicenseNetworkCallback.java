package unnamed;

import android.net.ConnectivityManager;
import android.net.Network;

/**
 * Registered as the default network callback: each time a network becomes available the
 * integrity checks run again and any pending security alert is sent.
 */
public final class LicenseNetworkCallback extends ConnectivityManager.NetworkCallback {
    public final LicenseManager manager;

    public LicenseNetworkCallback(LicenseManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onAvailable(Network network) {
        this.manager.checkIntegrity(true);
    }
}
