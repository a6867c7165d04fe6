/*
 * Returns null for any route and response, so it never produces a request.
 */
package app.net;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

public abstract class RequestAuthenticator {
    public static Request authenticate(Route route, Response response) {
        return null;
    }
}
