/*
 * Closes any object, through AutoCloseable when possible and otherwise through a public close()
 * found by reflection, then merges a close failure with an earlier cause: the cause is thrown with
 * the close failure suppressed onto it.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;

public abstract class Closeables {
    // Closes the object; if closing fails, the given cause is thrown instead when present.
    public static void closeWithSuppressed(Throwable cause, Object closeable) {
        try {
            try {
                if (closeable instanceof AutoCloseable) {
                    ((AutoCloseable) closeable).close();
                } else {
                    // A null closeable reaches this branch; getClass then throws
                    // NullPointerException, which is handled below as a close failure.
                    try {
                        closeable.getClass().getMethod("close").invoke(closeable);
                    } catch (NoSuchMethodException | SecurityException e) {
                        AssertionError error = new AssertionError(closeable.getClass() + " does not have a close() method.");
                        error.initCause(e);
                        throw error;
                    } catch (IllegalAccessException | IllegalArgumentException | ExceptionInInitializerError e) {
                        AssertionError error = new AssertionError("Fail to call close() on " + closeable.getClass());
                        error.initCause(e);
                        throw error;
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                }
            } catch (Throwable closeFailure) {
                // The identity check avoids addSuppressed rejecting self-suppression.
                if (cause != null && cause != closeFailure) {
                    cause.addSuppressed(closeFailure);
                }
                // Example: cause is a body error and close throws IOException, so the body error
                // is thrown carrying it; with a null cause the IOException itself is thrown.
                throw cause == null ? closeFailure : cause;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
