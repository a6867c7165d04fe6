/*
 * Adapts one EventListener into an EventListener.Factory: create ignores the Call and returns that
 * same shared listener for every call.
 */
package app.net;

import okhttp3.Call;
import okhttp3.EventListener;

public final class EventListenerFactoryWrapper implements EventListener.Factory {
    private final EventListener listener;

    public EventListenerFactoryWrapper(EventListener listener) {
        this.listener = listener;
    }

    @Override
    public final EventListener create(Call call) {
        final EventListener it = listener;
        return it;
    }
}
