package unnamed;

public abstract class StringUtils2 extends AbstractUtil {

    /**
     * Replaces each occurrence of search in the string; if there is none, the input is returned
     * unchanged.
     */
    public static String replace(String string, String search, String replace) {
        int start = 0;
        int end = string.indexOf(search, 0);
        if (end < 0) {
            return string;
        }
        int searchLength = search.length();
        // The step is at least 1, so an empty search string still moves the scan forward.
        int step = searchLength >= 1 ? searchLength : 1;
        // The buffer is sized for one replacement. A negative size can only come from int
        // overflow, which is reported as OutOfMemoryError.
        int length = (string.length() - searchLength) + replace.length();
        if (length < 0) {
            throw new OutOfMemoryError();
        }
        StringBuilder sb = new StringBuilder(length);
        while (true) {
            sb.append(string, start, end).append(replace);
            start = searchLength + end;
            // Trace: "aXbXc" with X→"-" appends "a-" and "b-". The next indexOf returns -1, so the
            // tail "c" is appended, giving "a-b-c".
            if (end >= string.length() || (end = string.indexOf(search, end + step)) <= 0) {
                sb.append(string, start, string.length());
                return sb.toString();
            }
        }
    }
}
