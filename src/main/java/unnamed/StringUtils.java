package unnamed;

public abstract class StringUtils extends StringUtils2 {

    public static boolean contains(String text, String part) {
        return text.indexOf(part) >= 0;
    }

    public static boolean endsWith(String text, String suffix) {
        return text.endsWith(suffix);
    }

    /**
     * The first n characters, or the whole text when it is shorter.
     */
    public static String take(String text, int n) {
        if (n < 0) {
            throw new IllegalArgumentException("Requested character count " + n + " is less than zero.");
        }
        return text.substring(0, Math.min(n, text.length()));
    }

    /**
     * Stands in for a value that could not be read.
     */
    public static String defaultText() {
        return "desconhecido";
    }
}
