/*
 * Hosts the promoter dashboard fragment in a plain fragment-container screen, which any context
 * can start through start().
 */
package com.talrivex.magnifier.activity.promoter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.fragment.discovery.PromoterFragment;

/**
 * Holds the promoter's dashboard, {@link PromoterFragment}.
 */
public class PromoterActivity extends BaseActivity {

    /**
     * Starts the screen with no extras and no flags; unlike WebActivity.open, it adds no new-task
     * flag for a non-activity context.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, PromoterActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        // The fragment is added only on a fresh start, because after recreation the fragment
        // manager restores it and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new PromoterFragment()).commit();
        }
    }
}
