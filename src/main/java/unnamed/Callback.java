package unnamed;

/**
 * Marks the callback of a back gesture in progress.
 */
public class Callback {
}
