/*
 * Shows the agent's broadcast history as a paged list. onViewCreated wires a RecyclerView to
 * BroadcastStatusAdapter and requests offset 0, and a scroll listener requests the next offset as
 * the user nears the end. Each request goes through BroadcastListener.onBroadcastStopped, which
 * answers later through onStatusReceived or onError on this fragment. The fields pageOffset,
 * loading, hasMore and broadcasts are shared between the request and response paths, and the first
 * page and later pages differ in which loading indicator they show and hide. Tapping a row opens
 * BroadcastDetailsFragment over this one, with the tapped model as its argument.
 */
package com.sydedex.agent.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sydedex.R;
import com.sydedex.agent.AgentBroadcastActivity;
import com.sydedex.agent.adapter.BroadcastStatusAdapter;
import com.sydedex.agent.database.AgentCommonData;
import com.sydedex.agent.helper.BroadcastListenerHelper;
import com.sydedex.agent.listeners.BroadcastListener;
import com.sydedex.agent.listeners.OnItemClickListener;
import com.sydedex.agent.model.LoginModel.UserData;
import com.sydedex.agent.model.broadcastResponse.BroadcastModel;
import com.sydedex.agent.model.broadcastStatus.BroadCastObjectModel;
import com.sydedex.agent.model.broadcastStatus.BroadcastResponseModel;
import com.sydedex.retrofit.CommonParams;
import com.sydedex.utils.loadingBox.LoadingBox;

import java.util.ArrayList;

public class BroadcastStatusFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        BroadcastListener.BroadcastResponse, OnItemClickListener {

    public SwipeRefreshLayout swipeRefresh;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    /**
     * True while a later page is in flight; the scroll listener starts no further load until
     * onStatusReceived or onError clears it.
     */
    public boolean loading;
    public BroadcastStatusAdapter adapter;
    /**
     * Set by each response, true only when that response held a full page; scrolling requests more
     * only while it is true.
     */
    public boolean hasMore;
    /**
     * Rows accumulated across pages; after each response the adapter is handed this same list.
     */
    public ArrayList<BroadCastObjectModel> broadcasts = new ArrayList<>();
    /**
     * Offset of the latest request, where 0 means the first page; it is the number of items
     * already loaded, not a page index.
     */
    public int pageOffset = 0;
    public BroadcastListener listener;
    public UserData userData;
    public int visibleItemCount;
    public int totalItemCount;
    public int firstVisibleItem;
    public LinearLayout noConversationLayout;
    public AgentBroadcastActivity activity;


    @Override
    public View onCreateView(LayoutInflater inflaterr, ViewGroup container, Bundle savedInstanceState) {
        View view = inflaterr.inflate(R.layout.hippo_list_fragment, container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The helper is dropped with the view; onViewCreated creates a new one if the view is
        // rebuilt.
        listener = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Restores the toolbar title when this fragment is shown again, for example after the
        // details fragment that hid it is popped.
        if (!hidden) {
            activity.setToolbarTitle("Broadcast History");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        activity = (AgentBroadcastActivity) getActivity();
        activity.setToolbarTitle("Broadcast History");
        listener = new BroadcastListenerHelper();

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        noConversationLayout = (LinearLayout) view.findViewById(R.id.llNoConversation);

        // The pull-to-refresh gesture is turned off, so onRefresh runs only if called directly.
        swipeRefresh.setEnabled(false);

        recyclerView = (RecyclerView) view.findViewById(R.id.list_view);
        adapter = new BroadcastStatusAdapter(recyclerView, this);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);


        // pageOffset is 0 on a new instance, so this first request shows LoadingBox rather than
        // the list's progress row.
        loadPage(pageOffset);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (dy > 0) //check for scroll down
                {
                    // Here visibleItemCount receives the first visible position, firstVisibleItem
                    // the adapter's item count and totalItemCount the number of attached rows.
                    visibleItemCount = layoutManager.findFirstVisibleItemPosition();
                    firstVisibleItem = layoutManager.getItemCount();
                    totalItemCount = layoutManager.getChildCount();


                    if (!loading && hasMore) {
                        // With 20 items loaded, first visible position 14 and 6 attached rows, 14
                        // + 6 >= 20, so loadPage(20) asks for the items after those 20.
                        if ((visibleItemCount + totalItemCount) >= firstVisibleItem) {
                            loadPage(broadcasts.size());
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Offset 0 makes the response replace the list instead of appending to it.
        loadPage(0);
    }


    public final void loadPage(int pageNumber) {
        pageOffset = pageNumber;
        // User data is fetched once and cached; its access token authenticates every page request.
        if (userData == null) userData = AgentCommonData.getUserData();
        final String accessToken = userData.getAccessToken();

        // Later pages set loading and show a progress row at the end of the list; the first page
        // uses the modal LoadingBox instead.
        if (pageOffset != 0) {
            loading = true;
            adapter.updateProgressItem(true, true);
        } else {
            LoadingBox.show(getActivity());
        }

        CommonParams.Builder builder = new CommonParams.Builder();
        builder.add("access_token", accessToken);
        builder.add("page_offset", pageOffset);

        CommonParams params = builder.build();
        // The helper's status call sends these params and reports back to onStatusReceived or
        // onError on this fragment.
        listener.onBroadcastStopped(params.getMap(), this);
    }

    @Override
    public void onSuccess(BroadcastModel response) {

    }

    @Override
    public void onStatusReceived(BroadcastResponseModel response) {

        // LoadingBox is hidden in every case. A later page also clears loading and removes the
        // progress row, while the first page shows the empty-state layout only when no broadcasts
        // came back.
        LoadingBox.hide();

        if (pageOffset != 0) {
            loading = false;
            adapter.updateProgressItem(false, true);
        } else {
            if (response.getData() == null || response.getData().getBroadcastList() == null || response.getData().getBroadcastList().size() == 0) {
                noConversationLayout.setVisibility(View.VISIBLE);
            } else {
                noConversationLayout.setVisibility(View.GONE);
            }
        }

        if (broadcasts == null) {
            broadcasts = new ArrayList<>();
        }

        // A first-page response replaces the list, so onRefresh starts again from scratch.
        if (pageOffset == 0) {
            broadcasts.clear();
        }

        // the response may come without any list
        boolean hasData = response.getData() != null && response.getData().getBroadcastList() != null;
        if (hasData) {
            broadcasts.addAll(response.getData().getBroadcastList());
        }
        adapter.setUsers(broadcasts);


        // A full page suggests more may follow: with a page size of 20, a reply of 20 rows sets
        // true and a reply of 7 sets false; a reply with no list sets false.
        hasMore = hasData && (response.getData().getBroadcastList().size() == response.getData().getPageSize());
    }

    @Override
    public void onCompleted(BroadcastResponseModel response) {

    }

    @Override
    public void onCancelled(BroadcastResponseModel response) {

    }

    @Override
    public void onError(int errorCode, String message) {
        // Shows the server message, then undoes whichever indicator loadPage showed. hasMore is
        // left as it was, so a later downward scroll can retry the same offset.
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        LoadingBox.hide();
        if (pageOffset != 0) {
            loading = false;
            adapter.updateProgressItem(false, true);
        }
    }

    @Override
    public void onItemClick(int position) {
        // The tapped model is passed as a Serializable argument under objectModel, and the details
        // fragment is added over main_layout with a back-stack entry so Back returns here.
        try {
            Fragment fragment = new BroadcastDetailsFragment(); //BroadcastDetailsFragment
            Bundle b = new Bundle();
            b.putSerializable("objectModel", broadcasts.get(position));
            fragment.setArguments(b);
            FragmentTransaction beginTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            beginTransaction.add(R.id.main_layout,
                    fragment, BroadcastDetailsFragment.class.getName());
            beginTransaction.addToBackStack(BroadcastDetailsFragment.class.getName());
            // The count is read before commit, so index - 1 is the entry on top before this
            // transaction, and the fragment tagged with that entry's name is hidden. With an empty
            // back stack getBackStackEntryAt(-1) throws before commit, and the catch only logs it,
            // so no details fragment appears.
            int index = getActivity().getSupportFragmentManager().getBackStackEntryCount();
            beginTransaction.hide(getActivity().getSupportFragmentManager()
                    .findFragmentByTag(getActivity().getSupportFragmentManager().getBackStackEntryAt(index - 1).getName()));
            beginTransaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
