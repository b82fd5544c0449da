/*
 * Hosts the agreements step of account opening by placing a fresh AccOpenProtocolFragment into the
 * shared fragment-host layout; launch opens it with no extras.
 */
package com.talrivex.magnifier.activity.account.accOpen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.fragment.account.AccOpenProtocolFragment;

/**
 * Account opening step 4: the agreements.
 */
public class AccOpenProtocolActivity extends BaseActivity {

    /**
     * Unlike the ID-photo step, nothing is carried in the Intent.
     */
    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, AccOpenProtocolActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        // Only on first creation; after recreation the fragment manager has already restored the
        // fragment, and adding another would duplicate it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new AccOpenProtocolFragment()).commit();
        }
    }
}
