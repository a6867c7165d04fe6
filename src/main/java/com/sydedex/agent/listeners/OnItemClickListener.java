// Part of the support-chat component (com.sydedex), written from its callers.
package com.sydedex.agent.listeners;

/**
 * A tapped list row, by adapter position.
 */
public interface OnItemClickListener {
    void onItemClick(int position);
}
