// Part of the support-chat component (com.sydedex), written from its callers.
package com.sydedex.agent.listeners;

import com.sydedex.agent.model.GetConversationResponse;
import com.sydedex.retrofit.APIError;

import java.util.ArrayList;

/**
 * Told about the agent's conversation list (through HippoConfig.getListeners).
 */
public interface AgentServerListener {

    void onConversationsFetched(GetConversationResponse response, boolean clean, int offset, int limit);

    void onFetchFailed(APIError error, int offset);

    void onConversationsUpdated(int offset, ArrayList<Object> conversationList);
}
