/*
 * Writes a message through OkHttp's current Platform at level 4, with no throwable.
 */
package app.log;

import okhttp3.internal.platform.Platform;

public abstract class PlatformLogger {
    public static void log(String message) {
        Platform.get().log(4, message, null);
    }
}
