// Part of the support-chat component (com.sydedex), written from its callers.
package com.sydedex.agent.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.sydedex.HippoConfig;
import com.sydedex.agent.model.LoginModel.UserData;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The chat user (putUserDetails' answer), kept in memory and in SharedPreferences as Gson JSON so a
 * later start has it; and the agent's conversation lists by offset.
 */
public class AgentCommonData {

    private static final String PREFS_NAME = "hippo_agent_data";
    private static final String KEY_USER_DATA = "user_data";

    private static UserData userData;
    private static final HashMap<Integer, ArrayList<Object>> conversationLists = new HashMap<>();

    /**
     * The registered chat user, or null when the person is not registered with the chat yet. Read
     * from the preferences of HippoConfig's context; only before HippoConfig.init ran, from memory.
     */
    public static synchronized UserData getUserData() {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return userData;
        }
        String json = prefs.getString(KEY_USER_DATA, null);
        return json == null ? null : new Gson().fromJson(json, UserData.class);
    }

    /** Stores the chat user; null forgets it. */
    public static synchronized void setUserData(UserData data) {
        userData = data;
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            if (data == null) {
                prefs.edit().remove(KEY_USER_DATA).apply();
            } else {
                prefs.edit().putString(KEY_USER_DATA, new Gson().toJson(data)).apply();
            }
        }
    }

    /** The conversations stored for the offset; empty when none are. */
    public static synchronized ArrayList<Object> getConversationList(int offset) {
        ArrayList<Object> list = conversationLists.get(offset);
        return list == null ? new ArrayList<Object>() : new ArrayList<>(list);
    }

    public static synchronized void setConversationList(int offset, ArrayList<Object> conversationList) {
        conversationLists.put(offset, new ArrayList<>(conversationList));
    }

    private static SharedPreferences prefs() {
        Context context = HippoConfig.getInstance().getContext();
        return context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
