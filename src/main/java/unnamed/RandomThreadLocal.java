/*
 * Gives each thread its own new Random on first read.
 */
package unnamed;

import java.util.Random;

public final class RandomThreadLocal extends ThreadLocal {
  @Override
  public final Object initialValue() {
    return new Random();
  }
}
