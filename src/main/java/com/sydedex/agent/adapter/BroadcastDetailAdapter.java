/*
 * Shows one row per BroadcastUser with the user's name, a "Read at" time or "Delivered", and a
 * chat icon when the user replied, plus an optional trailing loading row. The loading row is one
 * shared placeholder user with id -1. updateProgressItem appends or removes it, and
 * getItemViewType maps it to view type 2 and every other item to type 1. onCreateViewHolder stores
 * the context and colour config before building a ViewHolder, because the holder's constructor
 * reads the config. Placeholder changes are announced by posting one reused
 * ProgressBarDisplayRunnable to the RecyclerView, while setUsers refreshes the whole list.
 */
package com.sydedex.agent.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sydedex.HippoColorConfig;
import com.sydedex.R;
import com.sydedex.agent.Util.ProgressBarDisplayRunnable;
import com.sydedex.agent.listeners.OnItemClickListener;
import com.sydedex.agent.model.broadcastStatus.BroadcastUser;
import com.sydedex.database.CommonData;
import com.sydedex.utils.DateUtils;

import java.util.ArrayList;

public class BroadcastDetailAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds the caller's own list after setUsers, not a copy, so later edits by the caller show up
     * here. A null list is treated as empty by getItemCount.
     */
    public ArrayList<BroadcastUser> users = new ArrayList();
    public Context context;
    public RecyclerView recyclerView;
    public OnItemClickListener itemClickListener;
    public HippoColorConfig colorConfig;
    /**
     * Pattern used to parse lastActivity; the quoted 'T' and 'Z' are matched as literal text.
     */
    public String serverDateFormat ="yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    public String displayDateFormat ="MMM dd, yyyy, hh:mm aa";
    public ProgressBarDisplayRunnable progressBarRunnable;

    public BroadcastDetailAdapter(RecyclerView recyclerView, OnItemClickListener itemClickListener) {
        this.recyclerView = recyclerView;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Any exception, such as a null userId or a position past the end, is swallowed, and the
        // row falls back to the normal type 1.
        try {
            // The placeholder item with id -1 is the loading row
            if (users.get(position).getUserId().equals(-1)) {
                return 2;
            }
        } catch (Exception e) {
        }
        return 1;
    }

    /**
     * The placeholder is appended only when the last item is not already one, so repeated calls
     * never stack two loading rows. Removal skips that check and takes out the first element equal
     * to the placeholder, wherever it sits. With postRunnable false the list changes but nothing
     * is posted.
     */
    public void updateProgressItem(boolean isAddItem, boolean postRunnable) {
        // A null or empty list never gets a loading row, so the placeholder only follows real
        // users.
        if (users == null || users.size() == 0) return;

        boolean hasProgress = false;
        if (users.get(users.size()- 1).getUserId() != null &&
                users.get(users.size() - 1).getUserId().equals(-1)) {
            hasProgress = true;
        }

        if (isAddItem) {
            if(!hasProgress){
                users.add(ProgressBarModel.getProgressModel());
                if (postRunnable) {
                    // The index of the appended row is passed, so 10 users gives 10. There is one
                    // runnable per adapter, so a second post before it runs overwrites the flag
                    // and size it carries.
                    recyclerView.post(obtainProgressRunnable(true,users.size() - 1));
                }
            }
        } else {
            boolean isRemoved = users.remove(ProgressBarModel.getProgressModel());
            if (isRemoved && postRunnable) {
                // The size after removal equals the index the placeholder held when it was last:
                // 11 items shrink to 10, and 10 is posted.
                recyclerView.post(obtainProgressRunnable(false,users.size()));
            }
        }
    }

    public void setUsers(ArrayList<BroadcastUser> users) {
        this.users = users;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both fields must be set before the ViewHolder constructor runs, since it colours its
        // text views from colorConfig.
        context = parent.getContext();
        colorConfig = CommonData.getColorConfig();
        if (viewType == 2) {
            return new LoadMoreHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.hippo_layout_loaddata, parent, false));
        } else {
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.hippo_layout_broadcast_item_detail, parent, false));
        }
    }

    /**
     * Creates the runnable once, then only overwrites its visibility flag and position, so every
     * call returns the same object.
     */
    public final ProgressBarDisplayRunnable obtainProgressRunnable(boolean isShown, final int size) {
        if(progressBarRunnable == null){
            progressBarRunnable =new ProgressBarDisplayRunnable(this);
        }
        progressBarRunnable.setVisible(isShown);
        progressBarRunnable.setPosition(size);
        return  progressBarRunnable;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Loading rows are not bound and keep their inflated layout as is.
        if (holder instanceof ViewHolder) {
            ViewHolder finalHolder = (ViewHolder) holder;

            final BroadcastUser broadcastUser = users.get(position);

            finalHolder.titleView.setText(broadcastUser.getFullName());

            // An empty or null last-activity value is shown as Delivered. Otherwise the timestamp
            // is reformatted from serverDateFormat to displayDateFormat by DateUtils.
            if(!TextUtils.isEmpty(broadcastUser.getLastActivity())){
                String readDate = DateUtils.getInstance().convertDate(broadcastUser.getLastActivity(),serverDateFormat,displayDateFormat);
                finalHolder.statusView.setText("Read at " + readDate);
            }
            else {
                finalHolder.statusView.setText("Delivered");
            }

            // The chat icon is shown only when repliedOn is non-empty. Both branches set
            // visibility, so a recycled row never keeps the previous user's state.
            if (TextUtils.isEmpty(broadcastUser.getRepliedOn())) {
                finalHolder.chatIcon.setVisibility(View.GONE);
            } else {
                finalHolder.chatIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return users == null ? 0 : users.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView statusView;
        public RelativeLayout chatIcon;
        public RelativeLayout layout;

        public ViewHolder(View view) {
            super(view);
            layout = (view).findViewById(R.id.ll_layout);
            chatIcon = (view).findViewById(R.id.chat_icon);
            titleView = (view).findViewById(R.id.tvTitle);
            statusView = (view).findViewById(R.id.tvStatus);
            titleView.setTextColor(colorConfig.getPrimaryTextColor());
            statusView.setTextColor(colorConfig.getSecondaryTextColor());
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != itemClickListener) {
                        // Passes the adapter position, not the item. It is
                        // RecyclerView.NO_POSITION while the row is being removed or updates are
                        // pending, so the listener must resolve users itself.
                        itemClickListener.onItemClick(ViewHolder.this.getAdapterPosition());
                    }
                }
            });
        }
    }

    public class LoadMoreHolder extends RecyclerView.ViewHolder {
        public LoadMoreHolder(View view) {
            super(view);
        }
    }

    /**
     * Built on first request and held statically, so every adapter instance shares the same id -1
     * object.
     */
    public static abstract class ProgressBarModel {
        public static BroadcastUser progressModel;

        public static BroadcastUser getProgressModel() {
            if (progressModel == null) {
                progressModel = new BroadcastUser(-1);
            }
            return progressModel;
        }
    }

}
