/*
 * Base type that supplies a java.util.Random; DEFAULT holds one shared RandomSource2.
 */
package unnamed;

import java.util.Random;

public abstract class RandomSource extends BaseRecord {
    public static final RandomSource DEFAULT = new RandomSource2();

    public abstract Random random();

    public RandomSource() {
        super(0);
    }
}
