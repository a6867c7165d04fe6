// Part of the support-chat component (com.sydedex), written from its callers.
package com.sydedex.agent.listeners;

import java.util.HashMap;

/**
 * Fetching the agent's conversation list (ConversationListHelper).
 */
public interface ConversationListerner {

    void fetchConversations(HashMap<String, Object> requestHash, boolean clean, int offset, int limit);

    void notifyConversationsUpdated(int offset);
}
