/*
 * Shows one broadcast's sender, date, title, message, optional fallback text and type, taken from
 * the object passed in the arguments, then lists its recipients in a paged RecyclerView. loadPage
 * sends the access token, channel id and offset to a BroadcastListenerHelper with this fragment as
 * the callback. Results arrive in onCancelled, which replaces or appends to broadcastList, and
 * failures arrive in onError. The NestedScrollView and RecyclerView scroll listeners both ask for
 * the next page at offset broadcastList.size(), guarded by loadingMore and allPagesLoaded. Tapping
 * a recipient that has a channel id opens AgentChatActivity for that chat.
 */
package com.sydedex.agent.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.sydedex.HippoColorConfig;
import com.sydedex.R;
import com.sydedex.agent.AgentBroadcastActivity;
import com.sydedex.agent.AgentChatActivity;
import com.sydedex.agent.Util.MessageMode;
import com.sydedex.agent.Util.Utils;
import com.sydedex.agent.adapter.BroadcastDetailAdapter;
import com.sydedex.agent.database.AgentCommonData;
import com.sydedex.agent.helper.BroadcastListenerHelper;
import com.sydedex.agent.listeners.BroadcastListener;
import com.sydedex.agent.listeners.OnItemClickListener;
import com.sydedex.agent.model.LoginModel.UserData;
import com.sydedex.agent.model.broadcastResponse.BroadcastModel;
import com.sydedex.agent.model.broadcastStatus.BroadCastObjectModel;
import com.sydedex.agent.model.broadcastStatus.BroadcastResponseModel;
import com.sydedex.agent.model.broadcastStatus.BroadcastUser;
import com.sydedex.agent.model.getConversationResponse.Conversation;
import com.sydedex.database.CommonData;
import com.sydedex.retrofit.CommonParams;
import com.sydedex.utils.DateUtils;
import com.sydedex.utils.loadingBox.LoadingBox;

import java.util.ArrayList;

public class BroadcastDetailsFragment extends BaseFragment implements BroadcastListener.BroadcastResponse, OnItemClickListener {

    public HippoColorConfig colorConfig;
    public RecyclerView recyclerView;
    public BroadcastDetailAdapter adapter;
    public AgentBroadcastActivity activity;
    public BroadcastListener broadcastListener;
    /**
     * Recipients gathered across every page loaded so far; its size is the offset used for the
     * next request.
     */
    public ArrayList<BroadcastUser> broadcastList = new ArrayList();
    /**
     * Pattern for parsing the broadcast's creation time; outputDateFormat is the pattern used to
     * display it.
     */
    public String inputDateFormat = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    public String outputDateFormat = "MMM dd, yyyy, hh:mm a";
    public LinearLayoutManager layoutManager;
    /**
     * Set while a page past the first is in flight, so scroll events do not start a second request
     * for it.
     */
    public boolean loadingMore;
    public boolean allPagesLoaded;
    public UserData userData;
    /**
     * Offset of the request in flight; the callbacks use it to tell a first load (0) from an
     * appended page.
     */
    public int pageOffset = 0;
    public BroadCastObjectModel broadcastObject;
    /**
     * Scratch values written by both scroll listeners just before the end-of-list test.
     */
    public int firstVisibleItem, totalItemCount, visibleCount;
    public RelativeLayout fallbackLayout, typeLayout;
    public NestedScrollView scrollView;
    public TextView fromLabel, dateLabel, titleLabel, messageLabel, fallbackLabel, typeLabel, fromValue, dateValue, titleValue, messageValue, fallbackValue, typeValueView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onViewCreated reads broadcastObject without a null check, so this fragment expects the
        // "objectModel" argument to be set.
        if (getArguments() != null) {
            broadcastObject = (BroadCastObjectModel) getArguments().getSerializable("objectModel");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hippo_activity_broadcast_details, container, false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the helper means it no longer holds this fragment as a callback after the view
        // is gone.
        broadcastListener = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The toolbar title is restored only when the fragment becomes visible again, for example
        // after another fragment is hidden above it.
        if (!hidden) {
            activity.setToolbarTitle(getResources().getString(R.string.hippo_broadcast_detail));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        broadcastListener = new BroadcastListenerHelper();
        activity = (AgentBroadcastActivity) getActivity();
        activity.setToolbarTitle(getResources().getString(R.string.hippo_broadcast_detail));
        colorConfig = CommonData.getColorConfig();
        broadcastListener = new BroadcastListenerHelper();
        scrollView = (NestedScrollView) view.findViewById(R.id.nestedScrollView);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        fallbackLayout = (RelativeLayout) view.findViewById(R.id.rlFallback);
        typeLayout = (RelativeLayout) view.findViewById(R.id.layoutType);
        initViews(view);
        fromValue.setText(broadcastObject.getFullName());
        // Converts the stored time from inputDateFormat to outputDateFormat, for example from an
        // ISO-style timestamp with milliseconds to a month name, day, year and 12-hour clock time.
        String date = DateUtils.getInstance().convertDateFormat(broadcastObject.getCreatedAt(), inputDateFormat, outputDateFormat);
        dateValue.setText(date);
        titleValue.setText(broadcastObject.getBroadcastTitle());
        Utils.setMessageText(getActivity(), messageValue, broadcastObject.getMessage());
        // The fallback row is shown only when fallback text exists, so empty or null text hides
        // the whole row.
        if (!TextUtils.isEmpty(broadcastObject.getFallbackText())) {
            fallbackValue.setText(broadcastObject.getFallbackText());
            fallbackLayout.setVisibility(View.VISIBLE);
        } else {
            fallbackLayout.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(broadcastObject.getBroadcastType())) {
            typeLayout.setVisibility(View.VISIBLE);
            // Any non-empty type other than "email" (case-insensitive) is shown as "In App".
            if (broadcastObject.getBroadcastType().equalsIgnoreCase("email")) {
                typeValueView.setText("Email");
            } else {
                typeValueView.setText("In App");
            }
        } else {
            typeLayout.setVisibility(View.GONE);
        }

        adapter = new BroadcastDetailAdapter(recyclerView, this);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Offset 0 makes the first request show the blocking LoadingBox instead of the list's
        // progress row.
        loadPage(0);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The list sits inside a NestedScrollView, so the end is found from the scroll
                // position. With a 2000px child and an 800px viewport, a downward scroll to
                // scrollY 1200 or more passes the test.
                if (v.getChildAt(v.getChildCount() - 1) != null) {
                    int totalHeight = v.getChildAt(v.getChildCount() - 1).getMeasuredHeight();
                    int diff = v.getMeasuredHeight();
                    if (scrollY >= (totalHeight - diff) && scrollY > oldScrollY) {
                        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                        totalItemCount = layoutManager.getItemCount();
                        visibleCount = layoutManager.getChildCount();

                        // A page is requested only when no request is in flight, allPagesLoaded is
                        // true, and the last visible row reaches the adapter's count. For example,
                        // first 15 plus 5 visible is at least 20 items.
                        if (!loadingMore && allPagesLoaded) {
                            if ((firstVisibleItem + visibleCount) >= totalItemCount) {
                                loadPage(broadcastList.size());
                            }
                        }
                    }
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls (dy > 0) are checked, using the same rule as the
                // NestedScrollView listener.
                if (dy > 0) {
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    totalItemCount = layoutManager.getItemCount();
                    visibleCount = layoutManager.getChildCount();

                    if (!loadingMore && allPagesLoaded) {
                        if ((firstVisibleItem + visibleCount) >= totalItemCount) {
                            loadPage(broadcastList.size());
                        }
                    }
                }
            }
        });
    }

    /**
     * Must run after colorConfig is set in onViewCreated, since it colours labels with the
     * secondary text colour and values with the primary one.
     */
    public final void initViews(View view) {
        fromLabel = (TextView) view.findViewById(R.id.textViewFrom);
        dateLabel = (TextView) view.findViewById(R.id.textViewDate);
        titleLabel = (TextView) view.findViewById(R.id.textViewTitle);
        messageLabel = (TextView) view.findViewById(R.id.textViewMsg);
        fallbackLabel = (TextView) view.findViewById(R.id.textViewFallback);
        typeLabel = (TextView) view.findViewById(R.id.textViewType);
        fromValue = (TextView) view.findViewById(R.id.textViewFromValue);
        dateValue = (TextView) view.findViewById(R.id.textViewDateValue);
        titleValue = (TextView) view.findViewById(R.id.textViewTitleValue);
        messageValue = (TextView) view.findViewById(R.id.textViewMsgValue);
        fallbackValue = (TextView) view.findViewById(R.id.textViewFallbackValue);
        typeValueView = (TextView) view.findViewById(R.id.textViewTypeValue);

        fromLabel.setTextColor(colorConfig.getSecondaryTextColor());
        dateLabel.setTextColor(colorConfig.getSecondaryTextColor());
        titleLabel.setTextColor(colorConfig.getSecondaryTextColor());
        messageLabel.setTextColor(colorConfig.getSecondaryTextColor());
        fallbackLabel.setTextColor(colorConfig.getSecondaryTextColor());
        typeLabel.setTextColor(colorConfig.getSecondaryTextColor());

        fromValue.setTextColor(colorConfig.getPrimaryTextColor());
        dateValue.setTextColor(colorConfig.getPrimaryTextColor());
        titleValue.setTextColor(colorConfig.getPrimaryTextColor());
        messageValue.setTextColor(colorConfig.getPrimaryTextColor());
        fallbackValue.setTextColor(colorConfig.getPrimaryTextColor());
        typeValueView.setTextColor(colorConfig.getPrimaryTextColor());
    }

    public final void loadPage(int offset) {
        // Recorded before the request so onError and onCancelled know which kind of load they are
        // completing.
        pageOffset = offset;
        // User data is fetched once and cached; the access token from it goes into every request.
        if (userData == null) {
            userData = AgentCommonData.getUserData();
        }
        String accessToken = userData.getAccessToken();
        // Later pages show a progress row at the list's end and raise loadingMore, while the first
        // page shows the blocking LoadingBox.
        if (offset != 0) {
            loadingMore = true;
            adapter.updateProgressItem(true, true);
        } else {
            LoadingBox.show(getActivity());
        }
        CommonParams.Builder builder = new CommonParams.Builder();
        builder.add("access_token", accessToken);
        builder.add("channel_id", broadcastObject.getChannelId());
        builder.add("page_offset", offset);
        CommonParams commonParams = builder.build();
        // The response is delivered asynchronously to this fragment's BroadcastListener callbacks.
        broadcastListener.onBroadcastUpdated(commonParams.getMap(), this);
    }

    @Override
    public void onSuccess(BroadcastModel broadcastModel) {

    }

    @Override
    public void onStatusReceived(BroadcastResponseModel broadcastResponseModel) {

    }

    @Override
    public void onCompleted(BroadcastResponseModel broadcastResponseModel) {

    }

    @Override
    public void onError(int code, String message) {
        LoadingBox.hide();
        if (pageOffset != 0) {
            loadingMore = false;
            adapter.updateProgressItem(false, true);
        }
    }

    @Override
    public void onCancelled(BroadcastResponseModel broadcastResponseModel) {
        LoadingBox.hide();
        if (pageOffset != 0) {
            loadingMore = false;
            adapter.updateProgressItem(false, true);
        }
        if (broadcastList == null){
            broadcastList = new ArrayList<>();
        }
        // A load at offset 0 replaces the list, while any other offset appends to it.
        if (pageOffset == 0){
            broadcastList.clear();
        }
        broadcastList.addAll(broadcastResponseModel.getData().getUsers());
        // The adapter receives the whole accumulated list, not only the new page.
        adapter.setUsers(broadcastList);
        // allPagesLoaded becomes true when this response's user count equals its reported count.
        // For example, 20 users with a count of 20 gives true, while 20 with 35 gives false.
        allPagesLoaded = (broadcastResponseModel.getData().getUsers().size() == broadcastResponseModel.getData().getCount()) ? true : false;
    }

    @Override
    public void onItemClick(int position) {
        // Recipients without a channel id ignore the tap.
        String channelId = broadcastList.get(position).getChannelId();
        if (!TextUtils.isEmpty(channelId)) {
            Conversation conversation = new Conversation();
            // The channel id arrives as a String but Conversation stores it as a long, so it must
            // parse as a number.
            conversation.setChannelId(Long.parseLong(channelId));
            conversation.setFullName(broadcastList.get(position).getFullName());
            conversation.setMessageMode(MessageMode.OPEN_CHAT.getOrdinal());
            conversation.setUnreadCount(0);
            Intent intent = new Intent(activity, AgentChatActivity.class);
            // The conversation is passed to AgentChatActivity as a JSON string under
            // "conversation", opened as a chat with no unread messages, using request code 100.
            intent.putExtra("conversation", new Gson().toJson(conversation, Conversation.class));
            startActivityForResult(intent, 100);
        }
    }
}
