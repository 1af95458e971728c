package unnamed;

/**
 * A boolean shared between a waiting caller and the task that sets it.
 */
public final class FlagValue {
    public boolean value;
}
