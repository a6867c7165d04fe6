// Part of the support-chat component (com.sydedex), written from its callers.
package com.sydedex.agent;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.sydedex.R;
import com.sydedex.agent.fragment.BroadcastStatusFragment;

/**
 * Host of the broadcast screens (opened from the agent chat's "Broadcasts" menu item): the broadcast
 * history (BroadcastStatusFragment) and, on top of it, one broadcast's recipients
 * (BroadcastDetailsFragment), each added to R.id.main_layout with a back-stack entry named like its
 * tag. Back returns to the history; from the history it closes the screen.
 */
public class AgentBroadcastActivity extends AgentBaseActivity {

    private TextView toolbarTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hippo_activity_broadcast);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        setupToolbar(toolbar, "");
        toolbarTitle = (TextView) toolbar.findViewById(R.id.tv_toolbar_name);

        if (savedInstanceState == null) {
            // The details fragment hides the fragment named by the last back-stack entry, so the
            // first one is added with a back-stack entry whose name is its tag.
            String name = BroadcastStatusFragment.class.getName();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_layout, new BroadcastStatusFragment(), name)
                    .addToBackStack(name)
                    .commit();
        }
    }

    /** Shows the title in the toolbar (the fragments set theirs when they show). */
    public void setToolbarTitle(String title) {
        toolbarTitle.setText(title);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 1) {
            fragmentManager.popBackStack();
        } else {
            finish();
        }
    }
}
