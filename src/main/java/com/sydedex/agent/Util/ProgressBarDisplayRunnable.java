/*
 * Notifies a RecyclerView adapter that one item was inserted or removed at a stored position;
 * visible and position are set before run is called.
 */
package com.sydedex.agent.Util;

import androidx.recyclerview.widget.RecyclerView;

public class ProgressBarDisplayRunnable implements Runnable {

    public RecyclerView.Adapter adapter;
    public boolean visible;
    public int position;

    public ProgressBarDisplayRunnable(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void run() {
        // true reports an insertion, false (the default) a removal; position defaults to 0.
        if (visible) {
            adapter.notifyItemInserted(position);
        } else {
            adapter.notifyItemRemoved(position);
        }
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
