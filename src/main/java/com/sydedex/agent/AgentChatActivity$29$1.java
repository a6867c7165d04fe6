/*
 * Runnable that calls AgentChatActivity.runScheduledUpdate for parent's activity and discards any
 * Exception it throws.
 */
package com.sydedex.agent;

public class AgentChatActivity$29$1 implements Runnable {

  public final AgentChatActivity$29 parent;

  public AgentChatActivity$29$1(AgentChatActivity$29 outer) {
      parent = outer;

  }

    @Override
  public void run() {
    try {
        AgentChatActivity.runScheduledUpdate(parent.activity);
      } catch (Exception ignored) {
      }

  }

}
