// Part of the support-chat component (com.sydedex), written from its callers.
package com.sydedex.agent.listeners;

import com.sydedex.agent.model.broadcastResponse.BroadcastModel;
import com.sydedex.agent.model.broadcastStatus.BroadcastResponseModel;

import java.util.HashMap;

/**
 * The broadcast requests (BroadcastListenerHelper). The method names do not match the requests:
 * onBroadcastStarted starts a broadcast, onBroadcastUpdated fetches its recipients,
 * onBroadcastStopped fetches the broadcast history and onBroadcastFailed the broadcast list.
 */
public interface BroadcastListener {

    void onBroadcastStarted(HashMap<String, Object> requestHash, BroadcastResponse response);

    void onBroadcastUpdated(HashMap<String, Object> requestHash, BroadcastResponse response);

    void onBroadcastStopped(HashMap<String, Object> requestHash, BroadcastResponse response);

    void onBroadcastFailed(HashMap<String, Object> requestHash, BroadcastResponse response);

    /**
     * The answers: onSuccess (list), onCompleted (start), onCancelled (recipients), onStatusReceived
     * (history); onError with 1 list, 2 start, 3 history, 4 recipients.
     */
    interface BroadcastResponse {

        void onSuccess(BroadcastModel response);

        void onStatusReceived(BroadcastResponseModel response);

        void onCompleted(BroadcastResponseModel response);

        void onCancelled(BroadcastResponseModel response);

        void onError(int errorCode, String message);
    }
}
