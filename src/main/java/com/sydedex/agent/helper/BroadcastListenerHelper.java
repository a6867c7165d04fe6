/*
 * Makes the broadcast server calls behind BroadcastListener. Each of the four methods copies the
 * caller's request map into CommonParams, builds it with buildFor(2), enqueues one RestClient call
 * and routes the asynchronous result to the given BroadcastResponse. Success and failure each map
 * to one callback, and each failure passes a fixed error code together with the server message to
 * onError. The helper keeps no fields, so one instance can serve several requests.
 */
package com.sydedex.agent.helper;

import com.sydedex.agent.listeners.BroadcastListener;
import com.sydedex.agent.model.broadcastResponse.BroadcastModel;
import com.sydedex.agent.model.broadcastStatus.BroadcastResponseModel;
import com.sydedex.retrofit.APIError;
import com.sydedex.retrofit.CommonParams;
import com.sydedex.retrofit.ResponseResolver;
import com.sydedex.retrofit.RestClient;

import java.util.HashMap;

public class BroadcastListenerHelper implements BroadcastListener {

    /**
     * Starts a broadcast through startBroadcast; success arrives in onCompleted and failure in
     * onError with code 2.
     */
    @Override
    public void onBroadcastStarted(HashMap<String, Object> requestHash, final BroadcastResponse response) {

        CommonParams.Builder builder = new CommonParams.Builder();
        builder.putAll(requestHash);

        CommonParams params = builder.buildFor(2);
        RestClient.getApiInterface().startBroadcast(params.getMap()).enqueue(new ResponseResolver<BroadcastResponseModel>() {
            @Override
            public void onError(APIError error) {
                response.onError(2, error.getErrorMessage());
            }

            @Override
            public void onSuccess(BroadcastResponseModel response1) {
                // response1 is the parsed reply body, while response is the caller's callback.
                response.onCompleted(response1);
            }
        });
    }

    /**
     * Sends updateBroadcast; a successful reply is delivered through onCancelled, and failure uses
     * code 4.
     */
    @Override
    public void onBroadcastUpdated(HashMap<String, Object> requestHash, final BroadcastResponse response) {
        CommonParams.Builder builder = new CommonParams.Builder();
        builder.putAll(requestHash);

        CommonParams params = builder.buildFor(2);
        RestClient.getApiInterface().updateBroadcast(params.getMap()).enqueue(new ResponseResolver<BroadcastResponseModel>() {
            @Override
            public void onError(APIError error) {
                response.onError(4, error.getErrorMessage());
            }

            @Override
            public void onSuccess(BroadcastResponseModel response1) {
                response.onCancelled(response1);
            }
        });

    }

    /**
     * Fetches broadcast status through getBroadcastStatus. From BroadcastStatusFragment.loadPage
     * the map holds access_token and page_offset, and results arrive in onStatusReceived or in
     * onError with code 3.
     */
    @Override
    public void onBroadcastStopped(HashMap<String, Object> requestHash, final BroadcastResponse response) {
        CommonParams.Builder builder = new CommonParams.Builder();
        builder.putAll(requestHash);

        CommonParams params = builder.buildFor(2);
        RestClient.getApiInterface().getBroadcastStatus(params.getMap()).enqueue(new ResponseResolver<BroadcastResponseModel>() {
            @Override
            public void onError(APIError error) {
                response.onError(3, error.getErrorMessage());
            }

            @Override
            public void onSuccess(BroadcastResponseModel response1) {
                response.onStatusReceived(response1);
            }
        });
    }

    /**
     * Fetches the broadcast list through getBroadcasts, whose reply is typed as BroadcastModel,
     * unlike the other three calls, and reports through onSuccess or onError with code 1.
     */
    @Override
    public void onBroadcastFailed(HashMap<String, Object> requestHash, final BroadcastResponse response) {
        CommonParams.Builder builder = new CommonParams.Builder();
        builder.putAll(requestHash);

        CommonParams params = builder.buildFor(2);
        RestClient.getApiInterface().getBroadcasts(params.getMap()).enqueue(new ResponseResolver<BroadcastModel>() {
            @Override
            public void onError(APIError error) {
                response.onError(1, error.getErrorMessage());
            }

            @Override
            public void onSuccess(BroadcastModel response1) {
                response.onSuccess(response1);
            }
        });

    }

}
