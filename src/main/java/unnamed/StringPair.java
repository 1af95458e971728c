package unnamed;

public final class StringPair {

    public final String first;
    public final String second;

    public StringPair(String first, String second) {
        String first2 = first;
        String second2 = second;
        // Only first is null-checked; second may be null.
        first.getClass();
        this.first = first2;
        this.second = second2;
    }
}
