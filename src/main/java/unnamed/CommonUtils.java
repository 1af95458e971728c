package unnamed;

import java.util.Arrays;

/**
 * Static helpers for range copies of Object arrays. Both take the end index as exclusive.
 */
public abstract class CommonUtils extends CommonHelpers {
    /**
     * Copies the elements of [source] from [startIndex] (inclusive) to [endIndex] (exclusive)
     * into [destination], starting at the [destinationOffset] index.
     *
     * @param destination The array to copy elements into.
     * @param startIndex The start (inclusive) index from which elements in [source] are copied.
     * @param endIndex The end (exclusive) index from which elements in [source] are copied.
     */
    public static void arraycopy(Object[] source, Object[] destination, int destinationOffset, int startIndex, int endIndex) {
        // The length is endIndex minus startIndex. For example, copying indices 2 to 5 moves three
        // elements into destination from destinationOffset onward.
        System.arraycopy(source, startIndex, destination, destinationOffset, endIndex - startIndex);
    }

    /**
     * Returns a new array which is a copy of the specified range of the original array.
     *
     * The range is between the specified [fromIndex], which is inclusive, and [toIndex], which is exclusive.
     *
     * @throws IndexOutOfBoundsException when [toIndex] is larger than the array's size.
     */
    public static Object[] copyOfRange(Object[] array, int fromIndex, int toIndex) {
      int size = array.length;

      // Arrays.copyOfRange would pad with nulls past the end, so an oversized toIndex is rejected
      // first.
      if (toIndex > size) {
        throw new IndexOutOfBoundsException("toIndex (" + toIndex + ") is greater than size (" + size + ").");
      }

      return Arrays.copyOfRange(array, fromIndex, toIndex);
    }
}
