/*
 * Hosts the entrust-order list fragment under a title bar; start opens it with no extras, and
 * onCreate places the fragment through FragmentUtils.replace.
 */
package com.talrivex.magnifier.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.fragment.order.EntrustOrderListFragment;
import com.talrivex.magnifier.widget.TitleBar;

import unnamed.FragmentUtils;

/**
 * The entrust orders not yet executed (委托单).
 */
public class EntrustingOrderActivity extends BaseActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, EntrustingOrderActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_record);
        ((TitleBar) findViewById(R.id.titleBar)).setTitle(R.string.entrust_orders);
        // Skipped on recreation, where the fragment manager already restores the existing
        // fragment; placing a new one would throw that state away.
        if (savedInstanceState == null) {
            FragmentUtils.replace(getSupportFragmentManager(), new EntrustOrderListFragment(), R.id.fragment_container);
        }
    }
}
