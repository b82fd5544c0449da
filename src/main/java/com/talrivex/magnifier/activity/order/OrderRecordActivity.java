/*
 * Hosts the settlement-order record screen. start() puts a fund type into the intent, and onCreate
 * reads it back through parserIntent. On a fresh launch only, onCreate places the list fragment in
 * fragment_container. The list calls showOrderDetail to stack a detail fragment on top of it, and
 * onBackPressed pops that detail before it lets the activity finish.
 */
package com.talrivex.magnifier.activity.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.fragment.order.OrderRecordDetailFragment;
import com.talrivex.magnifier.fragment.order.SettleOrderListFragment;
import com.talrivex.magnifier.model.newmodel.order.SettlementOrder;

/**
 * @desc 操作记录
 */
public class OrderRecordActivity extends BaseActivity {

    /**
     * Intent extra key shared by start() and parserIntent(); both must use the same key or
     * fundType silently falls back to 0.
     */
    public static final String FUND_TYPE_KEY = "fundType";

    private int fundType;

    /**
     * @objective 跳转到操作记录界面
     */
    public static void start(Context context, int fundType) {
        Intent intent = new Intent(context, OrderRecordActivity.class);
        intent.putExtra(FUND_TYPE_KEY, fundType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_record);
        // fundType has to be read before it is passed to the list fragment below. A restored
        // screen already has its list (and any open detail) back from the saved state.
        parserIntent(getIntent());
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, SettleOrderListFragment.newInstance(fundType)
                            , SettleOrderListFragment.class.getSimpleName()).commitAllowingStateLoss();
        }
    }

    /**
     * @objective 显示详情
     */
    public void showOrderDetail(Fragment from, SettlementOrder order, int fundType) {
        Fragment fragment = OrderRecordDetailFragment.newInstance(order, fundType);
        String tag = fragment.getClass().getSimpleName();
        // The list is hidden rather than removed, and the back-stack entry is tagged with the
        // detail's class name, so popping it restores the same list instance.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, fragment, tag)
                .addToBackStack(tag).hide(from)
                .commitAllowingStateLoss();
    }

    @Override
    public void parserIntent(Intent intent) {
        // A missing extra gives fund type 0.
        fundType = intent.getIntExtra(FUND_TYPE_KEY, 0);
    }

    @Override
    public void onBackPressed() {
        // popBackStackImmediate returns false when no detail entry is stacked, so only then does
        // the activity itself close.
        if (!getSupportFragmentManager().popBackStackImmediate()) {
            super.onBackPressed();
        }
    }
}
