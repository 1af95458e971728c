/*
 * Concrete Subscriber that adds no members, so all behavior is inherited.
 */
package unnamed;

public final class DefaultSubscriber extends Subscriber {
}
