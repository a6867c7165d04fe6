/*
 * Click handler that reads the adapter's message action listener only when the adapter's activity
 * reports a network connection; offline clicks do nothing.
 */
package com.sydedex.agent.adapter;

import android.view.View;

public class FuguAgentMessageAdapter$25
        implements View.OnClickListener {
    public final FuguAgentMessageAdapter adapter;

    public FuguAgentMessageAdapter$25(FuguAgentMessageAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        if (FuguAgentMessageAdapter.getActivity(this.adapter).isNetworkConnected()) {
            FuguAgentMessageAdapter.getMessageActionListener(this.adapter);
        }
    }
}
