/*
 * Resolves a host name to all its addresses with InetAddress.getAllByName and returns them as a
 * fixed-size List; failures surface as UnknownHostException, rethrown without a throws clause.
 */
package app.net;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

public abstract class DnsLookup {
    public static List lookup(String hostname) {
        try {
            // A null name is rejected before it reaches getAllByName.
            if (hostname == null) {
                throw new UnknownHostException("hostname == null");
            } else {
                try {
                    return Arrays.asList(InetAddress.getAllByName(hostname));
                } catch (NullPointerException e) {
                    UnknownHostException exception = new UnknownHostException("Broken system behaviour for dns lookup of " + hostname);
                    exception.initCause(e);
                    throw exception;
                }
            }
        } catch (Throwable t) {
            // sneakyThrow never returns; every failure propagates unchanged.
            throw sneakyThrow(t);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
