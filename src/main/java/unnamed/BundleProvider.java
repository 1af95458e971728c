/*
 * Declares the one method through which an implementer supplies an Android Bundle.
 */
package unnamed;

import android.os.Bundle;

public interface BundleProvider {

    public Bundle getBundle();
}
