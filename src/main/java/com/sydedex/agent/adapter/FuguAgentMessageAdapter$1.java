/*
 * Click handler for a call message row that asks the adapter's call listener to start a call of
 * the kind stored on the message.
 */
package com.sydedex.agent.adapter;

import android.text.TextUtils;
import android.view.View;

import com.sydedex.agent.model.Message;
import com.sydedex.constant.FuguAppConstant;

public class FuguAgentMessageAdapter$1
        implements View.OnClickListener {
    public final FuguAgentMessageAdapter adapter;
    public final Message message;

    public FuguAgentMessageAdapter$1(FuguAgentMessageAdapter adapter, Message message) {
        this.adapter = adapter;
        this.message = message;
    }

    @Override
    public void onClick(View view) {
        // The click does nothing when no call listener is set on the adapter.
        if (FuguAgentMessageAdapter.getCallListener(this.adapter) != null) {
            // 2 for an audio call, 1 otherwise
            int i = 1;
            // The call type is compared with the AUDIO constant ignoring case; isEmpty guards the
            // comparison, so an empty or null call type keeps the value 1.
            if ((!TextUtils.isEmpty(this.message.getCallType())) && (this.message.getCallType().equalsIgnoreCase(FuguAppConstant.CallType.AUDIO.toString()))) {
                i = 2;
            }
            FuguAgentMessageAdapter.getCallListener(this.adapter).onCallClicked(i);
        }
    }
}
