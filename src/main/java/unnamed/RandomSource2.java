/*
 * Supplies a Random taken from a thread local, so each thread gets its own instance.
 */
package unnamed;

import java.util.Random;

public final class RandomSource2 extends RandomSource {

    public final RandomThreadLocal randomHolder = new RandomThreadLocal();

    @Override
    public final Random random() {
        Object object = this.randomHolder.get();
        object.getClass();
        return (Random) object;
    }

}
