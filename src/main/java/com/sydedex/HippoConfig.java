// Part of the support-chat component (com.sydedex), written from its callers.
package com.sydedex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat component's process-wide state: the settings from Utils.initHippoConfig and what the
 * host app sets afterwards.
 */
public class HippoConfig {

    /**
     * Cleared by HomePageActivity.initConfig right after it configures the chat (the only write);
     * nothing in this code reads it, and its original meaning is not recoverable from the callers.
     */
    public static boolean O;

    /** When true, the chat code prints the stack traces it otherwise swallows. */
    public static boolean DEBUG;

    private static HippoConfig instance;

    private Context context;
    private HippoConfigAttributes attributes;
    /** Drawable of the chat's send button (HomePageActivity: R.drawable.hipposendbttn). */
    private int sendButtonIconRes;
    /** Title the side menu's "Chat support" passes (the community name). */
    private String supportChatTitle;
    /** Told when a chat screen pauses or resumes; nothing sets one yet, so it stays null. */
    private LifecycleListener lifecycleListener;
    /** Registered chat listeners; nothing registers any yet, so getListeners yields none. */
    private final List<Object> listeners = new ArrayList<>();

    /** What getLifecycleListener hands to AgentBaseActivity. */
    public interface LifecycleListener {
        void onPause();

        void onResume();
    }

    public static synchronized HippoConfig getInstance() {
        if (instance == null) {
            instance = new HippoConfig();
        }
        return instance;
    }

    /** Same instance as getInstance (SideMenuTransition). */
    public static HippoConfig B() {
        return getInstance();
    }

    /** Initialises the chat with the app's settings (Utils.initHippoConfig). */
    public static void e(Activity activity, HippoConfigAttributes attributes) {
        HippoConfig config = getInstance();
        config.context = activity.getApplicationContext();
        config.attributes = attributes;
    }

    /** Sets the send button's drawable. */
    public void a(int sendButtonIconRes) {
        this.sendButtonIconRes = sendButtonIconRes;
    }

    /**
     * Opens the support chat from the side menu with the given title. The chat screen is started by
     * name, and only when the manifest declares it, so a missing screen leaves the click without
     * effect instead of throwing.
     */
    public void b(Activity activity, String title) {
        this.supportChatTitle = title;
        Intent intent = new Intent().setClassName(activity, "com.sydedex.agent.AgentChatActivity");
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }

    public LifecycleListener getLifecycleListener() {
        return lifecycleListener;
    }

    /** The registered listeners that are instances of the given type. */
    public <T> Iterable<T> getListeners(Class<T> type) {
        List<T> result = new ArrayList<>();
        for (Object listener : listeners) {
            if (type.isInstance(listener)) {
                result.add(type.cast(listener));
            }
        }
        return result;
    }
}
