package com.sydedex.agent;

import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.sydedex.R;

/**
 * The dialog that confirms closing the conversation; its Close button sets the status.
 */
public class AgentChatActivity$26 {

    public final AgentChatActivity activity;

    public AgentChatActivity$26(AgentChatActivity activity) {
        this.activity = activity;
    }

    /**
     * Asks to confirm; name is the conversation's name (the dialog's title when there is one) and
     * status the one to set.
     */
    public void show(String name, int status) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (!TextUtils.isEmpty(name)) {
            builder.setTitle(name);
        }
        builder.setMessage(R.string.hippo_chat_close_message)
                .setPositiveButton(R.string.hippo_chat_close, new AgentChatActivity$26$2(this, name, status))
                .setNegativeButton(R.string.hippo_chat_cancel, new AgentChatActivity$26$1(this))
                .show();
    }

    public void onConfirm(String name, int status) {
        activity.changeStatus(status);
    }
}
