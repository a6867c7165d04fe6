/*
 * Agent-side info screen for one conversation, showing the assigned agent, its tags, the
 * customer's contact details and a button to close or reopen the chat. onCreate reads the
 * conversation and tag list from JSON intent extras, precomputes chatStatus as the opposite of the
 * current status, then binds the views. Contact details come from the conversation when it has a
 * name, phone or email; otherwise they come from a user-details request. Confirming the status
 * dialog posts chatStatus to the server. On success the screen sets a result whose code is the new
 * status and whose extras hold the channel id, then closes. Static accessors let the anonymous
 * callbacks reach fields and methods.
 */
package com.sydedex.agent;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sydedex.R;
import com.sydedex.agent.Util.DialogPop;
import com.sydedex.agent.Util.MessageMode;
import com.sydedex.agent.Util.PhoneFunctions;
import com.sydedex.agent.Util.TagContainerLayout;
import com.sydedex.agent.database.AgentCommonData;
import com.sydedex.agent.model.ApiResponseFlags;
import com.sydedex.agent.model.GetConversationResponse;
import com.sydedex.agent.model.TagData;
import com.sydedex.agent.model.getConversationResponse.Conversation;
import com.sydedex.agent.model.user_details.Datum;
import com.sydedex.agent.model.user_details.UserDetailsResponse;
import com.sydedex.retrofit.APIError;
import com.sydedex.retrofit.CommonParams;
import com.sydedex.retrofit.ResponseResolver;
import com.sydedex.retrofit.RestClient;
import com.sydedex.utils.DateUtils;
import com.sydedex.utils.HippoLog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AgentChatOptions extends AgentBaseActivity {
    /**
     * Replaced in onCreate by the parsed "tag_data" extra; Gson returns null when that extra is
     * absent, and populateTags allows for null.
     */
    public ArrayList<TagData> tagData = new ArrayList();
    public Type tagListType = new TypeToken<List<TagData>>() {
    }.getType();
    /**
     * Parallel lists built by populateTags, where entry i of tagNames and entry i of tagColors
     * describe the same tag.
     */
    public ArrayList<String> tagNames = new ArrayList();
    public ArrayList<Integer> tagColors = new ArrayList();
    // status the conversation is switched to when the close/reopen button is tapped
    public int chatStatus;
    public TextView closeConversationView;
    public TextView agentNameView;
    public TagContainerLayout tagContainer;
    public TextView customerNameView;
    public TextView customerActivationTimeView;
    public TextView customerEmailView;
    public TextView customerPhoneView;
    public LinearLayout otherDetailsView;
    public View customerDetailsView;
    public Conversation conversation;
    /**
     * From the "is_o2o_chat" extra, default false; when true, onCreate hides otherDetailsView.
     */
    public boolean isO2oChat;

    /**
     * This and the following static helpers only return a field or forward a call, for use by the
     * anonymous listeners and request callbacks.
     */
    public static TextView getCustomerEmailView(AgentChatOptions options) {
        return options.customerEmailView;
    }

    public static TextView getCustomerPhoneView(AgentChatOptions options) {
        return options.customerPhoneView;
    }

    public static void showStatusDialogFor(AgentChatOptions options) {
        options.showStatusDialog();
    }

    public static TextView getCustomerNameView(AgentChatOptions options) {
        return options.customerNameView;
    }

    public static TextView getCustomerActivationTimeView(AgentChatOptions options) {
        return options.customerActivationTimeView;
    }

    public static View getCustomerDetailsView(AgentChatOptions options) {
        return options.customerDetailsView;
    }

    public static void updateConversationStatusFor(AgentChatOptions options) {
        options.updateConversationStatus();
    }

    public static Conversation getConversation(AgentChatOptions options) {
        return options.conversation;
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be inflated before bindViews, because findViewById returns null until
        // then.
        this.setContentView(R.layout.hippo_activity_agent_detail);
        this.bindViews();
        // The "conversation" extra is required: if it is missing the parse gives null and the
        // getStatus call below throws.
        this.conversation = (Conversation) (new Gson()).fromJson(this.getIntent().getStringExtra("conversation"), Conversation.class);
        this.tagData = (ArrayList) (new Gson()).fromJson(this.getIntent().getStringExtra("tag_data"), this.tagListType);
        this.isO2oChat = this.getIntent().getBooleanExtra("is_o2o_chat", false);
        if (this.isO2oChat) {
            this.otherDetailsView.setVisibility(View.GONE);
        }

        // For example, an open conversation gets chatStatus CLOSED_CHAT, and any other non-null
        // status gets OPEN_CHAT. A null status leaves chatStatus at its default of 0.
        if (this.conversation.getStatus() != null) {
            this.chatStatus = (this.conversation.getStatus().equals(MessageMode.OPEN_CHAT.getOrdinal()) ? MessageMode.CLOSED_CHAT : MessageMode.OPEN_CHAT).getOrdinal();
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        // Must come before setupToolbar, which styles only when getSupportActionBar is non-null.
        this.setSupportActionBar(toolbar);
        this.setupToolbar(toolbar, "Info");

        // Runs last because it needs both the bound views and the parsed conversation and tags.
        this.bindConversationDetails();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void onPause() {
        super.onPause();
    }

    public void onResume() {
        super.onResume();
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    public final void updateConversationStatus() {
        if (this.isNetworkAvailable()) {
            // Sends chatStatus as the target status for this channel, together with the signed-in
            // agent's token and ids from AgentCommonData.
            CommonParams params = (new CommonParams.Builder()).add("access_token", AgentCommonData.getUserData().getAccessToken()).add("channel_id", String.valueOf(this.conversation.getChannelId())).add("en_user_id", AgentCommonData.getUserData().getEnUserId()).add("status", String.valueOf(this.chatStatus)).add("created_by", AgentCommonData.getUserData().getUserId()).build(2);
            RestClient.getApiInterface().changeChannelStatus(params.getMap()).enqueue(new ResponseResolver<GetConversationResponse>(this, true, true) {
                public void failure(APIError error) {
                    HippoLog.e("error", "error");
                }

                public void success(GetConversationResponse response) {
                    try {
                        // Only acts when the response's getUnreadCount value equals
                        // ApiResponseFlags.ACTION_COMPLETE's ordinal; any other value leaves the
                        // screen open with no message.
                        if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == response.getUnreadCount()) {

                            Bundle bundle = new Bundle();
                            bundle.putString("channel_id", String.valueOf(AgentChatOptions.getConversation(AgentChatOptions.this).getChannelId()));
                            Intent intent = new Intent();
                            intent.putExtras(bundle);

                            // The result code is the new status, derived from the conversation's
                            // stored status, which is not changed here: an open conversation
                            // returns CLOSED_CHAT, and any other status returns OPEN_CHAT.
                            if (AgentChatOptions.getConversation(AgentChatOptions.this).getStatus().intValue() == MessageMode.OPEN_CHAT.getOrdinal()) {
                                AgentChatOptions.this.setResult(MessageMode.CLOSED_CHAT.getOrdinal(), intent);
                            } else {
                                AgentChatOptions.this.setResult(MessageMode.OPEN_CHAT.getOrdinal(), intent);
                            }

                            // Finishes the screen, delivering the result and the "channel_id"
                            // extra just set.
                            AgentChatOptions.this.onBackPressed();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } else {
            // Offline: a toast is shown and no request is sent.
            Toast.makeText(this, this.getString(R.string.fugu_unable_to_connect_internet), Toast.LENGTH_SHORT).show();
        }

    }

    public final void loadUserDetails() {
        if (this.isNetworkAvailable()) {
            // Asks the server for the customer's details by the conversation's user id; only
            // called from populateContactDetails when that id is positive.
            CommonParams params = (new CommonParams.Builder()).add("access_token", AgentCommonData.getUserData().getAccessToken()).add("user_id", this.conversation.getUserId()).build(2);
            RestClient.getApiInterface().getUserDetails(params.getMap()).enqueue(new ResponseResolver<UserDetailsResponse>(this, true, true) {
                public void failure(APIError error) {
                    HippoLog.e("error", "error");
                }

                public void success(UserDetailsResponse response) {
                    try {
                        // Only the first entry of the response data is used. An empty list throws,
                        // and the catch below leaves the views as they were.
                        AgentChatOptions.getCustomerNameView(AgentChatOptions.this).setText(((Datum) response.getData().get(0)).getFullName());
                        TextView activationTimeView = AgentChatOptions.getCustomerActivationTimeView(AgentChatOptions.this);
                        DateUtils.getInstance();
                        activationTimeView.setText("Active " + DateUtils.getRelativeTime(((Datum) response.getData().get(0)).getLastActivityTime()));
                        String phoneWithoutPlus;
                        PhoneFunctions phoneFunctions;
                        if (((Datum) response.getData().get(0)).getPhoneNumber() != null && !((Datum) response.getData().get(0)).getPhoneNumber().isEmpty() && !((Datum) response.getData().get(0)).getPhoneNumber().equals("")) {
                            AgentChatOptions.getCustomerPhoneView(AgentChatOptions.this).setVisibility(View.VISIBLE);
                            AgentChatOptions.getCustomerPhoneView(AgentChatOptions.this).setText(((Datum) response.getData().get(0)).getPhoneNumber());
                            phoneFunctions = new PhoneFunctions();
                            // The leading '+' is removed before the country-code lookup; numbers
                            // without it pass an empty string to getCountryCode.
                            if ((((Datum) response.getData().get(0)).getPhoneNumber()).substring(0, 1).equals("+")) {
                                phoneWithoutPlus = (((Datum) response.getData().get(0)).getPhoneNumber()).substring(1, (((Datum) response.getData().get(0)).getPhoneNumber()).length());
                            } else {
                                phoneWithoutPlus = "";
                            }

                            String countryCode = phoneFunctions.getCountryCode(AgentChatOptions.this.getResources().getStringArray(R.array.FuguCountryCodes), phoneWithoutPlus);
                            if (countryCode != null && !countryCode.isEmpty()) {
                                // Worked example: for "+12345678" and a two-character code,
                                // substring(3) gives "345678", so the view shows "+12-345678". The
                                // substring skips the '+' and the code.
                                AgentChatOptions.getCustomerPhoneView(AgentChatOptions.this).setText("+" + countryCode + "-" + ((Datum) response.getData().get(0)).getPhoneNumber().substring(countryCode.length() + 1));
                            }
                        } else {
                            AgentChatOptions.getCustomerPhoneView(AgentChatOptions.this).setVisibility(View.GONE);
                        }

                        if (((Datum) response.getData().get(0)).getEmail() != null && !((Datum) response.getData().get(0)).getEmail().isEmpty() && !((Datum) response.getData().get(0)).getEmail().equals("")) {
                            AgentChatOptions.getCustomerEmailView(AgentChatOptions.this).setVisibility(View.VISIBLE);
                            AgentChatOptions.getCustomerEmailView(AgentChatOptions.this).setText(((Datum) response.getData().get(0)).getEmail());
                        } else {
                            AgentChatOptions.getCustomerEmailView(AgentChatOptions.this).setVisibility(View.GONE);
                        }

                        // When the record has neither phone nor email, the whole customer-details
                        // block is hidden.
                        if ((((Datum) response.getData().get(0)).getPhoneNumber() == null || ((Datum) response.getData().get(0)).getPhoneNumber().isEmpty() || ((Datum) response.getData().get(0)).getPhoneNumber().equals("")) && (((Datum) response.getData().get(0)).getEmail() == null || ((Datum) response.getData().get(0)).getEmail().isEmpty() || ((Datum) response.getData().get(0)).getEmail().equals(""))) {
                            AgentChatOptions.getCustomerDetailsView(AgentChatOptions.this).setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } else {
            Toast.makeText(this, this.getString(R.string.fugu_unable_to_connect_internet), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Looks up and caches the views this screen updates, and wires taps on the email and phone
     * fields.
     */
    public final void bindViews() {
        this.closeConversationView = (TextView) findViewById(R.id.tvCloseConversation);
        RelativeLayout agentNameLayout = (RelativeLayout) findViewById(R.id.rlAgentName);
        this.agentNameView = (TextView) findViewById(R.id.tvAgentName);
        RelativeLayout tagLayout = (RelativeLayout) findViewById(R.id.rlTag);

        this.tagContainer = (TagContainerLayout) findViewById(R.id.tagLayout);
        this.tagContainer.setBackgroundColor(Color.WHITE);

        this.tagContainer.setTagTextColor(Color.WHITE);

        LinearLayout nameLayout = (LinearLayout) findViewById(R.id.llName);
        this.otherDetailsView = (LinearLayout) findViewById(R.id.llOtherView);
        this.customerNameView = (TextView) findViewById(R.id.tvCustomerName);
        this.customerActivationTimeView = (TextView) findViewById(R.id.tvCustomerActivationTime);
        ImageView customerImageView = (ImageView) findViewById(R.id.ivCustomerImage);
        this.customerEmailView = (TextView) findViewById(R.id.etCustomerEmail);
        this.customerPhoneView = (TextView) findViewById(R.id.etCustomerPhone);
        TextView customAttributesView = (TextView) findViewById(R.id.tvCustomAttributes);
        TextView customerLocationView = (TextView) findViewById(R.id.etCustomerLocation);
        this.customerDetailsView = findViewById(R.id.viewCustomerDetails);
        // The tap reads the text currently shown, so it always acts on whatever the populate
        // methods last wrote.
        this.customerEmailView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AgentChatOptions.this.composeEmail(AgentChatOptions.getCustomerEmailView(AgentChatOptions.this).getText().toString());
            }
        });
        this.customerPhoneView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialer receives the displayed text, which may be the reformatted
                // "+code-rest" form rather than the raw number.
                AgentChatOptions.this.dialNumber(AgentChatOptions.getCustomerPhoneView(AgentChatOptions.this).getText().toString());
            }
        });
    }

    public final void showStatusDialog() {
        // chatStatus equal to OPEN_CHAT means the conversation is currently not open, so the
        // dialog offers reopening; otherwise it offers closing.
        String message = this.chatStatus == MessageMode.OPEN_CHAT.getOrdinal() ? this.getResources().getString(R.string.fugu_reopen_chat_message) : this.getResources().getString(R.string.fugu_close_chat_message);
        String positiveText = this.chatStatus == MessageMode.OPEN_CHAT.getOrdinal() ? this.getResources().getString(R.string.fugu_reopen_caps) : this.getResources().getString(R.string.fugu_close);
        String negativeText = this.getResources().getString(R.string.fugu_cancel);
        (new DialogPop()).show(this, "", message, positiveText, negativeText, new DialogPop.Callback() {
            public void onPositive() {
                AgentChatOptions.updateConversationStatusFor(AgentChatOptions.this);
            }

            public void onNegative() {
            }
        });
    }

    public final void populateContactDetails() {
        String name = this.conversation.getCustomerName();
        String phone = this.conversation.getCustomerPhone();
        String email = this.conversation.getCustomerEmail();
        // With no local name, phone or email, details are fetched from the server, but only when
        // the user id is present and positive. Otherwise the views keep their layout defaults.
        if (TextUtils.isEmpty(name) && TextUtils.isEmpty(phone) && TextUtils.isEmpty(email)) {
            if (this.conversation.getUserId() != null && this.conversation.getUserId() > 0) {
                this.loadUserDetails();
            }
        } else {
            // Once any contact value is known locally, the name is set as given, even when it is
            // empty.
            this.customerNameView.setText(name);
            if (TextUtils.isEmpty(phone)) {
                this.customerPhoneView.setVisibility(View.GONE);
            } else {
                this.customerPhoneView.setVisibility(View.VISIBLE);
                this.customerPhoneView.setText(phone);
                PhoneFunctions phoneFunctions = new PhoneFunctions();
                String phoneWithoutPlus;
                // Safe to take the first character because TextUtils.isEmpty has already ruled out
                // an empty phone.
                if (phone.substring(0, 1).equals("+")) {
                    phoneWithoutPlus = phone.substring(1, phone.length());
                } else {
                    phoneWithoutPlus = "";
                }

                String countryCode = phoneFunctions.getCountryCode(this.getResources().getStringArray(R.array.FuguCountryCodes), phoneWithoutPlus);
                if (countryCode != null && !countryCode.isEmpty()) {
                    // Same reformatting as in loadUserDetails: the '+' and the country code are
                    // cut from the raw number and the view shows "+code-rest".
                    this.customerPhoneView.setText("+" + countryCode + "-" + phone.substring(countryCode.length() + 1));
                }
            }

            if (TextUtils.isEmpty(email)) {
                this.customerEmailView.setVisibility(View.GONE);
            } else {
                this.customerEmailView.setVisibility(View.VISIBLE);
                this.customerEmailView.setText(email);
            }

            // Hides the contact block when neither phone nor email is available, even if a name
            // was shown.
            if (TextUtils.isEmpty(phone) && TextUtils.isEmpty(email)) {
                this.customerDetailsView.setVisibility(View.GONE);
            }
        }

    }

    public final void bindConversationDetails() {
        this.agentNameView.setText(this.conversation.getAgentName());
        // An open status labels the button "close"; any other status, including null, labels it
        // "reopen". This matches the way onCreate chose chatStatus.
        if (this.conversation.getStatus() != null && this.conversation.getStatus().equals(MessageMode.OPEN_CHAT.getOrdinal())) {
            this.closeConversationView.setText(this.getResources().getString(R.string.fugu_close_conversation));
        } else {
            this.closeConversationView.setText(this.getResources().getString(R.string.fugu_reopen_conversation));
        }

        this.closeConversationView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AgentChatOptions.showStatusDialogFor(AgentChatOptions.this);
            }
        });
        // Tags first, then contact details; contact details may start a network request whose
        // callback fills the views later.
        this.populateTags();
        this.populateContactDetails();
    }

    public void populateTags() {

        // The container is hidden for a null or empty list, but setTags below still runs, with
        // empty lists in that case.
        if (tagData == null || tagData.size() == 0) {
            tagContainer.setVisibility(View.GONE);
        } else {
            tagContainer.setVisibility(View.VISIBLE);
        }

        tagContainer.removeAllTags();

        int i = 0;
        while (tagData != null && i < tagData.size()) {
            tagNames.add(tagData.get(i).getTagName());
            // Each colour code must be something Color.parseColor accepts, such as #rrggbb;
            // otherwise it throws IllegalArgumentException, which nothing in this method catches.
            tagColors.add(Color.parseColor(tagData.get(i).getColorCode().toLowerCase()));
            i++;
        }

        tagContainer.setTags(tagNames, tagColors);
    }

    public final void composeEmail(String email) {
        // SENDTO with a mailto URI limits the choice to mail apps, and the chooser lets the agent
        // pick one each time.
        Intent intent = new Intent("android.intent.action.SENDTO");
        intent.setData(Uri.fromParts("mailto", email, (String) null));
        this.startActivity(Intent.createChooser(intent, "Send email..."));
    }

    public final void dialNumber(String phone) {
        try {
            // ACTION_DIAL only opens the dialer with the number filled in and places no call. If
            // no app can handle it, the exception is printed and nothing else happens.
            Intent intent = new Intent("android.intent.action.DIAL");
            intent.setData(Uri.parse("tel:" + phone));
            this.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
