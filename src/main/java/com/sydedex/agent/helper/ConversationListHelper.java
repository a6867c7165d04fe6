/*
 * Loads agent conversation lists from the server and hands the results to every
 * AgentServerListener registered with HippoConfig rather than returning them to the caller.
 * fetchConversations makes the request and passes its clean, offset and limit arguments back to
 * the listeners unchanged, so they can tell how to merge the page. notifyConversationsUpdated
 * republishes the list AgentCommonData already holds for an offset, with no request.
 */
package com.sydedex.agent.helper;

import com.sydedex.HippoConfig;
import com.sydedex.agent.database.AgentCommonData;
import com.sydedex.agent.listeners.AgentServerListener;
import com.sydedex.agent.listeners.ConversationListerner;
import com.sydedex.agent.model.GetConversationResponse;
import com.sydedex.retrofit.APIError;
import com.sydedex.retrofit.CommonParams;
import com.sydedex.retrofit.ResponseResolver;
import com.sydedex.retrofit.RestClient;

import java.util.ArrayList;
import java.util.HashMap;

public class ConversationListHelper implements ConversationListerner {

    @Override
    public void fetchConversations(HashMap<String, Object> requestHash,final boolean clean,final int offset,final int limit) {
        CommonParams.Builder builder = new CommonParams.Builder();
        builder.putAll(requestHash);

        CommonParams params = builder.buildFor(2);
        // Listeners are looked up only when the reply arrives, so any registered after this call
        // still receive it.
        RestClient.getApiInterface().getConversations(params.getMap()).enqueue(new ResponseResolver<GetConversationResponse>() {

            @Override
            public void onError(final APIError error) {
                // A failure reports only the error and the offset; clean and limit are not passed
                // on.
                for (AgentServerListener agentServerListener : HippoConfig
                        .getInstance().getListeners(AgentServerListener.class)) {
                    agentServerListener.onFetchFailed(error,offset);
                }
            }

            @Override
            public void onSuccess(final GetConversationResponse response1) {
                for (AgentServerListener agentServerListener : HippoConfig
                        .getInstance().getListeners(AgentServerListener.class)) {
                    agentServerListener.onConversationsFetched(response1,clean,offset,limit);
                }
            }
        });
    }

    @Override
    public void notifyConversationsUpdated(int offset) {
        // Reads cached data only; whatever AgentCommonData returns for this offset is passed to
        // each listener as it is.
        ArrayList<Object> conversationList = AgentCommonData.getConversationList(offset);
        for (AgentServerListener agentServerListener : HippoConfig
                .getInstance().getListeners(AgentServerListener.class)) {
            agentServerListener.onConversationsUpdated(offset,conversationList);
        }
    }

}
