package unnamed;

/**
 * A marker value told apart by kind. UNIT is the plain "done" result; kind 4 is the
 * start-activity-for-result contract, which passes the Intent and the result through unchanged.
 */
public final class Symbol {
    public static final Symbol UNIT = new Symbol(0);

    public final int kind;

    public Symbol(int kind) {
        this.kind = kind;
    }
}
