/*
 * Empty final implementation of Marker, with no fields or methods.
 */
package unnamed;

public final class Sentinel implements Marker {
}
