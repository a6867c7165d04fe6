/*
 * Runnable that smooth-scrolls the chat RecyclerView of parent's activity to its last item. It
 * does nothing when the list has no adapter, and any Exception raised while scrolling is
 * discarded.
 */
package com.sydedex.agent;

public class AgentChatActivity$7$1
  implements Runnable
{

  public final AgentChatActivity$7 parent;

  public AgentChatActivity$7$1(AgentChatActivity$7 outer) {
      parent = outer;
  }

  @Override
  public void run()
  {
    try
    {

      if (AgentChatActivity.getRecyclerView(parent.activity).getAdapter() != null)
      {
        AgentChatActivity.getRecyclerView(parent.activity).smoothScrollToPosition(AgentChatActivity.getRecyclerView(parent.activity).getAdapter().getItemCount() - 1);
        return;
      }
    }
    catch (Exception ignored)
    {
    }
  }
}
