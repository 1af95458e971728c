/*
 * Static helpers for copying between Object arrays: copyArray moves a slice into another array at
 * an offset, and copyRange returns a new array holding a slice after checking its upper bound
 * explicitly.
 */
package unnamed;

import java.util.Arrays;

public abstract class ArrayUtils extends AppUtils {
    public static void copyArray(Object[] source, Object[] dest, int destinationOffset, int startIndex, int endIndex) {
        source.getClass();
        dest.getClass();
        // The slice length is endIndex - startIndex, so start 2 and end 5 copy three elements.
        System.arraycopy(source, startIndex, dest, destinationOffset, endIndex - startIndex);
    }

    public static Object[] copyRange(Object[] array, int start, int end) {
        array.getClass();
        int n = array.length;
        if (end > n) {
            StringBuilder sb = new StringBuilder("toIndex (").append(end).append(") is greater than size (");
            sb.append(n).append(").");
            throw new IndexOutOfBoundsException(sb.toString());
        }
        Object[] result = Arrays.copyOfRange(array, start, end);
        result.getClass();
        return result;
    }
}
