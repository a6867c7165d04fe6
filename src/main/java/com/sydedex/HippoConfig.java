// Part of the support-chat component (com.sydedex), written from its callers.
package com.sydedex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sydedex.agent.database.AgentCommonData;
import com.sydedex.agent.model.LoginModel;
import com.sydedex.agent.model.LoginModel.UserData;
import com.sydedex.retrofit.APIError;
import com.sydedex.retrofit.CommonParams;
import com.sydedex.retrofit.ResponseResolver;
import com.sydedex.retrofit.RestClient;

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

    /** Told the outcome of registerUser. */
    public interface UserDataListener {
        /** The person is registered; AgentCommonData.getUserData() returns the same data now. */
        void onUserData(UserData userData);

        void onFailure(APIError error);
    }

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

    /**
     * Initialises the chat with the app's settings (Utils.initHippoConfig). When they carry the
     * signed-in person, registers them with the chat server in the background (registerUser).
     */
    public static void init(Activity activity, HippoConfigAttributes attributes) {
        HippoConfig config = getInstance();
        config.context = activity.getApplicationContext();
        config.attributes = attributes;
        if (attributes != null && attributes.getUserData() != null) {
            registerUser(null);
        }
    }

    /**
     * Registers the signed-in person (the CaptureUserData given to init) with the chat server
     * (putUserDetails) and keeps the answer in AgentCommonData. The listener, which may be null, hears
     * the outcome on the main thread; without a signed-in person it fails at once with status 0.
     */
    public static void registerUser(final UserDataListener listener) {
        HippoConfigAttributes attributes = getInstance().attributes;
        CaptureUserData person = attributes == null ? null : attributes.getUserData();
        if (person == null) {
            if (listener != null) {
                listener.onFailure(new APIError(0, "Sign in to chat with support"));
            }
            return;
        }
        CommonParams params = new CommonParams.Builder()
                .add("app_secret_key", attributes.getAppSecretKey())
                .add("user_unique_key", person.getUserId())
                .add("full_name", person.getGivenName())
                .add("email", person.getEmail())
                .add("phone_number", person.getPhoneNumber())
                .add("device_token", attributes.getDeviceToken())
                .add("app_type", attributes.getAppType())
                .build();
        RestClient.getApiInterface().putUserDetails(params.getMap()).enqueue(new ResponseResolver<LoginModel>() {
            @Override
            public void onSuccess(LoginModel loginModel) {
                if (loginModel.getData() == null) {
                    onError(new APIError(loginModel.getStatusCode() == null ? 0 : loginModel.getStatusCode(),
                            loginModel.getMessage()));
                    return;
                }
                AgentCommonData.setUserData(loginModel.getData());
                if (listener != null) {
                    listener.onUserData(loginModel.getData());
                }
            }

            @Override
            public void onError(APIError error) {
                if (listener != null) {
                    listener.onFailure(error);
                }
            }
        });
    }

    /** The application context init stored; null before init ran. */
    public Context getContext() {
        return context;
    }

    /** The colours given to init, or null before init ran. */
    public HippoColorConfig getColorConfig() {
        return attributes == null ? null : attributes.getColorConfig();
    }

    /** Sets the send button's drawable. */
    public void setSendButtonIcon(int sendButtonIconRes) {
        this.sendButtonIconRes = sendButtonIconRes;
    }

    /**
     * Opens the support chat from the side menu with the given title. The chat screen is started by
     * name, and only when the manifest declares it, so a missing screen leaves the click without
     * effect instead of throwing.
     */
    public void openChat(Activity activity, String title) {
        this.supportChatTitle = title;
        Intent intent = new Intent().setClassName(activity, "com.sydedex.agent.AgentChatActivity");
        intent.putExtra("title", title);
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
