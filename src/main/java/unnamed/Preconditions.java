/*
 * Both helpers always throw IllegalStateException carrying the message and never return normally.
 */
package unnamed;

public abstract class Preconditions {

    public static void reportError(String message) {
        throw new IllegalStateException(message);
    }

    public static void fail(String message) {
        throw new IllegalStateException(message);
    }
}
