/*
 * Shows one item per BroadCastObjectModel with sender name, creation time, title, message,
 * optional fallback text and broadcast type, plus an optional trailing loading row. The loading
 * row is one shared placeholder model with channel id -1. updateProgressItem appends or removes
 * it, getItemViewType gives it view type 2, and onBindViewHolder leaves it unbound.
 * onCreateViewHolder must store the context and colour config before a ViewHolder is built,
 * because the holder's constructor colours its labels and calls tintArrow, which needs the
 * context. Placeholder changes are reported by posting one reused ProgressBarDisplayRunnable to
 * the RecyclerView, and setUsers redraws everything.
 */
package com.sydedex.agent.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.sydedex.HippoColorConfig;
import com.sydedex.R;
import com.sydedex.agent.Util.ProgressBarDisplayRunnable;
import com.sydedex.agent.Util.Utils;
import com.sydedex.agent.listeners.OnItemClickListener;
import com.sydedex.agent.model.broadcastStatus.BroadCastObjectModel;
import com.sydedex.database.CommonData;
import com.sydedex.utils.DateUtils;

import java.util.ArrayList;

public class BroadcastStatusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * setUsers replaces this with the caller's own list, so the caller's later edits and
     * updateProgressItem act on the same list. Null is read as empty by getItemCount.
     */
    public ArrayList<BroadCastObjectModel> users = new ArrayList<BroadCastObjectModel>();
    public Context context;
    /**
     * Used to parse createdAt; the quoted 'T' and 'Z' are matched as literal text.
     */
    public String serverDateFormat ="yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    /**
     * Twelve-hour display form with an abbreviated month and an AM/PM marker.
     */
    public String displayDateFormat ="MMM dd, yyyy, hh:mm aa";
    public OnItemClickListener itemClickListener;
    public RecyclerView recyclerView;
    /**
     * Created on first use by obtainProgressRunnable and reused for every later post.
     */
    public ProgressBarDisplayRunnable progressBarRunnable;
    /**
     * Assigned in onCreateViewHolder, so it is null until the first holder is created.
     */
    public HippoColorConfig colorConfig;


    public BroadcastStatusAdapter(RecyclerView recyclerView, OnItemClickListener itemClickListener) {
        this.recyclerView = recyclerView;
        this.itemClickListener = itemClickListener;
    }

    public void setUsers(ArrayList<BroadCastObjectModel> users) {
        this.users = users;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both fields must be set here, before ViewHolder is built, because its constructor reads
        // colorConfig and tintArrow reads context.
        context = parent.getContext();
        colorConfig = CommonData.getColorConfig();
        if (viewType == 2) {
            return new LoadMoreHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.hippo_layout_loaddata, parent, false));
        } else {
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.hippo_item_broadcast_status, parent, false));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null channel id or an out-of-range position throws, is caught, and yields the normal
        // type 1.
        try {
            // The placeholder item with channel id -1 is the loading row
            if (users.get(position).getChannelId().equals(-1)) {
                return 2;
            }
        } catch (Exception e) {
        }
        return 1;
    }

    /**
     * Adding is skipped when the last item already has channel id -1, so at most one loading row
     * is appended. Removing takes out the first element equal to the shared placeholder, wherever
     * it is, without that check. With postRunnable false the list changes but no runnable is
     * posted.
     */
    public void updateProgressItem(boolean isAddItem, boolean postRunnable) {
        // A null or empty list never gets a loading row, so the placeholder only follows real
        // items.
        if (users == null || users.size() == 0) return;

        boolean hasProgress = false;
        if (users.get(users.size()- 1).getChannelId() != null &&
                users.get(users.size() - 1).getChannelId().equals(-1)) {
            hasProgress = true;
        }

        if (isAddItem) {
            if(!hasProgress){
                users.add(ProgressBarModel.getProgressModel());
                if (postRunnable) {
                    // Index of the appended row, so 20 items gives 20. The single runnable is
                    // reused, so posting again before it runs changes the values the earlier post
                    // will see.
                    recyclerView.post(obtainProgressRunnable(true,users.size() - 1));
                }
            }
        } else {
            boolean isRemoved = users.remove(ProgressBarModel.getProgressModel());
            if (isRemoved && postRunnable) {
                // After removal the size equals the placeholder's old index when it was last: 21
                // items become 20, and position 20 is posted.
                recyclerView.post(obtainProgressRunnable(false,users.size()));
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Loading rows skip binding and show their inflated layout unchanged.
        if (holder instanceof ViewHolder) {
            ViewHolder finalHolder = (ViewHolder) holder;
            BroadCastObjectModel broadCastObjectModel = users.get(position);
            finalHolder.fromValueView.setText(broadCastObjectModel.getFullName());
            // createdAt is converted by DateUtils from serverDateFormat to displayDateFormat, and
            // the result is shown as returned.
            String readDate = DateUtils.getInstance().convertDate(broadCastObjectModel.getCreatedAt(),serverDateFormat,displayDateFormat);
            finalHolder.dateValueView.setText(readDate);
            finalHolder.titleValueView.setText(broadCastObjectModel.getBroadcastTitle());
            // The message goes through Utils.setMessageText with the context rather than a plain
            // setText.
            Utils.setMessageText(context,finalHolder.messageValueView,broadCastObjectModel.getMessage());
            // The fallback row is shown only when there is fallback text. Otherwise it is hidden,
            // so a recycled row does not keep the previous item's fallback visible.
            if(!TextUtils.isEmpty(broadCastObjectModel.getFallbackText())){
                finalHolder.fallbackValueView.setText(broadCastObjectModel.getFallbackText());
                finalHolder.fallbackLayout.setVisibility(View.VISIBLE);
            }else{
                finalHolder.fallbackLayout.setVisibility(View.GONE);
            }
            // An empty type hides the type row. "email" in any case is labelled Email, and any
            // other non-empty value is labelled In App, so "EMAIL" gives Email and "sms" gives In
            // App.
            if(!TextUtils.isEmpty(broadCastObjectModel.getBroadcastType())){
                finalHolder.typeLayout.setVisibility(View.VISIBLE);
                if(broadCastObjectModel.getBroadcastType().equalsIgnoreCase("email"))
                {
                    finalHolder.typeValueView.setText("Email");
                }
                else
                {
                    finalHolder.typeValueView.setText("In App");
                }
            }else{
                finalHolder.typeLayout.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public int getItemCount() {
        return users == null ? 0 : users.size();
    }

    /**
     * Holds a label view and a value view for each field. Labels take the secondary text colour
     * and values the primary, both read from colorConfig, which must already be set.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView arrowView;
        public RelativeLayout contentLayout;
        public RelativeLayout fallbackLayout;
        public RelativeLayout typeLayout;
        public TextView fromView;
        public TextView dateView;
        public TextView titleView;
        public TextView messageView;
        public TextView fallbackView;
        public TextView typeView;
        public TextView fromValueView;
        public TextView dateValueView;
        public TextView titleValueView;
        public TextView messageValueView;
        public TextView fallbackValueView;
        public TextView typeValueView;


        public ViewHolder(View view) {
            super(view);

            arrowView = (view).findViewById(R.id.arrow);
            contentLayout = (view).findViewById(R.id.relative);
            fallbackLayout = (view).findViewById(R.id.rlFallback);
            typeLayout = (view).findViewById(R.id.layoutType);
            fromView = (view).findViewById(R.id.textViewFrom);
            dateView = (view).findViewById(R.id.textViewDate);
            titleView = (view).findViewById(R.id.textViewTitle);
            messageView = (view).findViewById(R.id.textViewMsg);
            fallbackView = (view).findViewById(R.id.textViewFallback);
            typeView = (view).findViewById(R.id.textViewType);
            fromValueView = (view).findViewById(R.id.textViewFromValue);
            dateValueView = (view).findViewById(R.id.textViewDateValue);
            titleValueView = (view).findViewById(R.id.textViewTitleValue);
            messageValueView = (view).findViewById(R.id.textViewMsgValue);
            fallbackValueView = (view).findViewById(R.id.textViewFallbackValue);
            typeValueView = (view).findViewById(R.id.textViewTypeValue);


            fromView.setTextColor(colorConfig.getSecondaryTextColor());
            dateView.setTextColor(colorConfig.getSecondaryTextColor());
            titleView.setTextColor(colorConfig.getSecondaryTextColor());
            messageView.setTextColor(colorConfig.getSecondaryTextColor());
            fallbackView.setTextColor(colorConfig.getSecondaryTextColor());
            typeView.setTextColor(colorConfig.getSecondaryTextColor());

            fromValueView.setTextColor(colorConfig.getPrimaryTextColor());
            dateValueView.setTextColor(colorConfig.getPrimaryTextColor());
            titleValueView.setTextColor(colorConfig.getPrimaryTextColor());
            messageValueView.setTextColor(colorConfig.getPrimaryTextColor());
            fallbackValueView.setTextColor(colorConfig.getPrimaryTextColor());
            typeValueView.setTextColor(colorConfig.getPrimaryTextColor());



            // Runs once per holder, so the arrow keeps the icon colour configured when the holder
            // was created.
            tintArrow(colorConfig.getIconColor(), arrowView);

            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != itemClickListener) {
                        // Passes the adapter position, not the item. It is
                        // RecyclerView.NO_POSITION while the row is being removed or updates are
                        // pending, so the listener must look up users itself.
                        itemClickListener.onItemClick(ViewHolder.this.getAdapterPosition());
                    }
                }
            });
        }


    }

    /**
     * Loads the arrow drawable with a fresh theme from the context's resources and tints it with
     * SRC_ATOP, which keeps the shape's alpha but paints it in the given colour. A null drawable
     * is still set, leaving the view without an image.
     */
    public void tintArrow(int color, ImageView arrowView) {
        Drawable drawable = null;
        Resources.Theme theme = context.getResources().newTheme();
        drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.hippo_ic_arrow, theme);

        if (drawable != null) {
            drawable.setColorFilter(new PorterDuffColorFilter(color, android.graphics.PorterDuff.Mode.SRC_ATOP));
        }
        arrowView.setImageDrawable(drawable);
    }

    /**
     * Always returns the one stored runnable after overwriting its visibility flag and position,
     * so a post that has not run yet sees the values from the latest call.
     */
    public final ProgressBarDisplayRunnable obtainProgressRunnable(boolean isShown, final int size) {
        if(progressBarRunnable == null){
            progressBarRunnable =new ProgressBarDisplayRunnable(this);
        }
        progressBarRunnable.setVisible(isShown);
        progressBarRunnable.setPosition(size);
        return  progressBarRunnable;
    }

    /**
     * Built on first request and kept static, so all adapter instances share one placeholder with
     * channel id -1.
     */
    public static abstract class ProgressBarModel {
        public static BroadCastObjectModel progressModel;

        public static BroadCastObjectModel getProgressModel() {
            if (progressModel == null) {
                progressModel = new BroadCastObjectModel(-1);
            }
            return progressModel;
        }
    }

    /**
     * Holder for the loading row; it keeps no view references because nothing is bound to it.
     */
    public class LoadMoreHolder extends RecyclerView.ViewHolder {

        public LoadMoreHolder(View view) {
            super(view);
        }
    }

}
