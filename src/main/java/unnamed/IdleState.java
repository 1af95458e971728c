/*
 * Singleton state whose only added behavior is printing as Idle().
 */
package unnamed;

public final class IdleState extends CommonHelpers {

    public static final IdleState INSTANCE = new IdleState();

    @Override
    public final String toString() {
        return "Idle()";
    }
}
