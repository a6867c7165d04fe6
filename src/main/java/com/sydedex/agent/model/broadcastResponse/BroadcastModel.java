// Part of the support-chat component (com.sydedex), written from its callers.
package com.sydedex.agent.model.broadcastResponse;

/**
 * The answer of the broadcast list request (getBroadcasts). Its only callers pass it on without
 * reading it, so it maps no fields.
 */
public class BroadcastModel {
}
