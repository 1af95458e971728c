package unnamed;

import android.content.Context;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.regex.Pattern;

/**
 * The manager's lazy values. Mode 0 is the ConnectivityManager; mode 1 is the EC public key that
 * verifies licence signatures, read from the asset licenca-publica.pem.
 */
public final class KeySupplier implements ValueSupplier {
    public final int mode;
    public final LicenseManager manager;

    public KeySupplier(int mode, LicenseManager manager) {
        this.mode = mode;
        this.manager = manager;
    }

    @Override // unnamed.ValueSupplier
    public final Object next() {
        try {
            switch (this.mode) {
                case 0:
                    return this.manager.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                default:
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            this.manager.activity.getAssets().open("licenca-publica.pem"),
                            StandardCharsets.UTF_8), 8192);
                    String pem;
                    try {
                        pem = AppUtils.readText(reader);
                    } catch (Throwable th) {
                        AppUtils.closeFinally(reader, th);
                        throw th;
                    }
                    AppUtils.closeFinally(reader, null);
                    // Stripping the PEM markers and all whitespace leaves the Base64 of the X.509
                    // key, as SecurityCheck.sendPendingAlerts reads it.
                    pem = StringUtils.replace(pem, "-----BEGIN PUBLIC KEY-----", "");
                    pem = StringUtils.replace(pem, "-----END PUBLIC KEY-----", "");
                    String base64 = Pattern.compile("\\s").matcher(pem).replaceAll("");
                    return KeyFactory.getInstance("EC")
                            .generatePublic(new X509EncodedKeySpec(Base64.decode(base64, 0)));
            }
        } catch (Throwable undeclared) {
            // Checked IO and key exceptions pass through next() unwrapped.
            throw sneakyThrow(undeclared);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
