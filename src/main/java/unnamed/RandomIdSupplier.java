package unnamed;

public final class RandomIdSupplier implements ValueSupplier {
    // Random value from 65536 up to Integer.MAX_VALUE.
    @Override
    public final Object next() {
        // nextInt tops out at 2147418111; adding 65536 gives exactly 2147483647, so the sum never
        // overflows.
        return RandomSource.DEFAULT.random().nextInt(2147418112) + 65536;
    }
}
