/*
 * Hosts the ID-photo step of account opening by placing a fresh AccOpenIdCardPhotoFragment into
 * the shared fragment-host layout; launch opens it with the real name stored in the Intent.
 */
package com.talrivex.magnifier.activity.account.accOpen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.fragment.account.AccOpenIdCardPhotoFragment;

/**
 * Account opening step 2: the ID photos. The real name rides along as the extra "realName".
 */
public class AccOpenIdCardPhotoActivity extends BaseActivity {

    /**
     * This static entry point is the one place that puts the name in the Intent, so callers never
     * spell the extra's key themselves.
     */
    public static void launch(Activity activity, String realName) {
        activity.startActivity(new Intent(activity, AccOpenIdCardPhotoActivity.class).putExtra("realName", realName));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        // A recreated activity gets its fragment back from the saved state, so adding again here
        // would stack a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new AccOpenIdCardPhotoFragment()).commit();
        }
    }
}
