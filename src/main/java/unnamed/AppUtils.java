/*
 * Static helpers for radix checks, hash sizing, reading and writing text, closing resources and
 * joining elements into one string.
 */
package unnamed;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public abstract class AppUtils extends CommonHelpers {

    public static void checkRadix(int radix) {
        if (radix < Character.MIN_RADIX || radix > Character.MAX_RADIX) {
            throw new IllegalArgumentException("radix " + radix + " was not in valid range 2..36");
        }
    }

    /**
     * A hash capacity that holds the given count without rehashing.
     */
    public static int mapCapacity(int expectedSize) {
        // A negative size comes back unchanged.
        if (expectedSize < 0) {
            return expectedSize;
        }
        if (expectedSize < 3) {
            return expectedSize + 1;
        }
        // Sizes from 2^30 up give Integer.MAX_VALUE; below that, 10 gives 10 / 0.75 + 1 = 14.33,
        // truncated to 14.
        return expectedSize < 1073741824 ? (int) (expectedSize / 0.75f + 1.0f) : Integer.MAX_VALUE;
    }

    /**
     * Appends 8192-char chunks until read returns -1; the reader is left open for the caller.
     */
    public static String readText(Reader reader) throws IOException {
        StringBuilder text = new StringBuilder();
        char[] buffer = new char[8192];
        for (int n; (n = reader.read(buffer)) >= 0; ) {
            text.append(buffer, 0, n);
        }
        return text.toString();
    }

    public static String readFileText(File file) throws IOException {
        Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
        // The finally closes the reader even when reading throws, and a close failure then
        // replaces the read failure.
        try {
            return readText(reader);
        } finally {
            reader.close();
        }
    }

    /**
     * Encodes the whole string before writing; the stream is neither flushed nor closed.
     */
    public static void writeText(OutputStream output, String text, Charset charset) throws IOException {
        output.write(text.getBytes(charset));
    }

    /**
     * Closes the resource. A failure to close is added to cause, when there is one, so that cause
     * stays the primary exception.
     */
    public static void closeFinally(Closeable closeable, Throwable cause) throws IOException {
        if (closeable == null) {
            return;
        }
        // With no cause, a close failure is thrown as itself.
        if (cause == null) {
            closeable.close();
            return;
        }
        try {
            closeable.close();
        } catch (Throwable closeFailure) {
            cause.addSuppressed(closeFailure);
        }
    }

    /**
     * Joins the transformed elements. Bit 0 of mask set means the separator defaults to ", ".
     */
    public static String joinToString(Iterable items, CharSequence separator, Extractor transform, int mask) {
        // Bit 0 replaces any separator passed in, so [a, b, c] with mask 1 gives "a, b, c".
        if ((mask & 1) != 0) {
            separator = ", ";
        }
        StringBuilder text = new StringBuilder();
        int count = 0;
        for (Object item : items) {
            if (++count > 1) {
                text.append(separator);
            }
            try {
                // With no transform, each item is appended as itself; checked exceptions from the
                // transform are rethrown inside IllegalStateException.
                text.append(transform != null ? transform.extract(item) : item);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return text.toString();
    }
}
