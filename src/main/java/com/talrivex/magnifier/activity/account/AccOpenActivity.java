/*
 * Hosts each in-activity step in fragment_container, starting with AccOpenMainFragment.
 * setUserName stores the name that showStep hands to steps 2 and 3, so it has to be set before
 * showStep is called for those. Steps 2 to 4 finish this activity before launching their screen,
 * so back from them does not return here.
 */
package com.talrivex.magnifier.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.account.accOpen.AccOpenBankCardActivity;
import com.talrivex.magnifier.activity.account.accOpen.AccOpenIdCardPhotoActivity;
import com.talrivex.magnifier.activity.account.accOpen.AccOpenProtocolActivity;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.fragment.account.AccOpenIdCardFragment;
import com.talrivex.magnifier.fragment.account.AccOpenMainFragment;

/**
 * Account opening: the broker page first, then the step the server says the user stands at.
 * Steps 0 and 1 (name and ID) show here; steps 2 to 4 open their own screens.
 */
public class AccOpenActivity extends BaseActivity {

    private String userName;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, AccOpenActivity.class));
    }

    public static void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, AccOpenActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        // After recreation the fragment manager restores the shown fragment, so adding again only
        // on a fresh start avoids a duplicate.
        if (savedInstanceState == null) {
            show(new AccOpenMainFragment());
        }
    }

    private void show(Fragment fragment) {
        // Replacing rather than adding leaves one step fragment in the container at a time.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void showStep(int step) {
        switch (step) {
            case 2:
                // finish runs first, yet this activity remains a valid context for the launch on
                // the next line.
                finish();
                AccOpenIdCardPhotoActivity.launch(this, userName);
                break;
            case 3:
                finish();
                AccOpenBankCardActivity.launch(this, userName);
                break;
            case 4:
                finish();
                AccOpenProtocolActivity.launch(this);
                break;
            // Every value other than 2, 3 and 4, including 0, 1 and negative ones, shows the ID
            // card step.
            default:
                show(new AccOpenIdCardFragment());
                break;
        }
    }
}
