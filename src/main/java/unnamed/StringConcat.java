/*
 * Joins prefix, first, infix and second; for example "a", 1, "-", 2 gives "a1-2".
 */
package unnamed;

public abstract class StringConcat {

    public static String concat(String prefix, int first, String infix, int second) {
        return new StringBuilder(prefix).append(first).append(infix).append(second).toString();
    }
}
