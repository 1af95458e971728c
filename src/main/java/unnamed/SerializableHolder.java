/*
 * Adds Serializable to Holder without adding members or changing behaviour.
 */
package unnamed;

import java.io.Serializable;

public final class SerializableHolder extends Holder implements Serializable {
}
