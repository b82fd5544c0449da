/*
 * Hosts a quotation fragment and a position fragment in one container and swaps them with two tab
 * buttons, whose backgrounds and text colors mark the selected tab. Both fragments are added
 * hidden in onCreate, and then the quotation one is shown. switchTab hides one, shows the other
 * and tells the position fragment which of its sub-tabs to select. The float_login view is shown
 * only to guests, and the register and login buttons open those screens.
 */
package com.talrivex.magnifier.activity.simulation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.activity.account.RegisterActivity;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.fragment.PositionHomeFragment;
import com.talrivex.magnifier.fragment.QuotationHomeFragment;

import unnamed.UserSession;

public class NewSimulationPracticeActivity extends BaseActivity implements View.OnClickListener {

    private QuotationHomeFragment quotationFragment;

    private PositionHomeFragment positionFragment;

    /**
     * Tab ids for switchTab: TAB_NONE changes nothing, and any value not listed falls through to
     * the position branch.
     */
    public static final int TAB_NONE = 0;
    public static final int TAB_POSITION = 1;
    public static final int TAB_QUOTATION = 2;

    private LinearLayout tenFinancialLayout;
    private LinearLayout holdingLiveLayout;
    private TextView tenFinancialText;
    private TextView holdingLiveText;

    public QuotationHomeFragment getQuotationFragment() {
        return quotationFragment;
    }

    public static void start(Context context){
        if (context!=null){
            Intent intent =  new Intent(context,NewSimulationPracticeActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_info_new_simulation);
        // Both fragments receive the argument 1 from their factory methods.
        quotationFragment = QuotationHomeFragment.newInstance(1);
        positionFragment = PositionHomeFragment.newInstance(1);
        tenFinancialLayout = (LinearLayout) findViewById(R.id.lr_ten_financial);
        holdingLiveLayout = (LinearLayout) findViewById(R.id.lr_holding_live);
        tenFinancialText = (TextView) findViewById(R.id.tv_ten_financial);
        holdingLiveText = (TextView) findViewById(R.id.tv_holding_live);
         tenFinancialLayout.setOnClickListener(this);
        holdingLiveLayout.setOnClickListener(this);

        // Adding both and hiding both, followed by a second transaction that shows the quotation
        // fragment, leaves only that one visible; switchTab reads isHidden to decide whether a
        // swap is needed.
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.layout_fragment_containter, quotationFragment,
                        QuotationHomeFragment.class.getSimpleName())
                .add(R.id.layout_fragment_containter, positionFragment,
                        PositionHomeFragment.class.getSimpleName())
                .hide(positionFragment).hide(quotationFragment).commit();
        getSupportFragmentManager()
                .beginTransaction()
                .show(quotationFragment)
                .commit();
        switchTab(TAB_QUOTATION);
        // Set explicitly so the tab buttons show quotation as selected even if switchTab made no
        // swap.
        setHoldingLiveSelected(false);
        setTenFinancialSelected(true);

        findViewById(R.id.btn_register).setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Checked again on every resume, so the guest panel disappears after the user returns from
        // logging in.
        if (UserSession.getInstance().isLoggedIn()) {
            findViewById(R.id.float_login).setVisibility(View.GONE);
        } else {
            findViewById(R.id.float_login).setVisibility(View.VISIBLE);
        }
    }

    /**
     * A transaction is begun on every call but committed only when the target fragment is hidden;
     * the position fragment's onTabChanged runs each time, with 1 for the position tab and 0 for
     * the quotation tab.
     */
    public void switchTab(int tab) {
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        switch (tab) {
            case TAB_POSITION:
            // default shares this branch, so any value other than 0 and 2 selects the position
            // tab.
            default:
                if (positionFragment.isHidden()) {
                    transaction.hide(quotationFragment).show(positionFragment)
                            .commit();
                    setHoldingLiveSelected(true);
                    setTenFinancialSelected(false);
                }
                positionFragment.onTabChanged(1);// 选择模拟持仓
                break;
            case TAB_QUOTATION:
                if (quotationFragment.isHidden()) {
                    transaction.hide(positionFragment).show(quotationFragment)
                            .commit();
                    setHoldingLiveSelected(false);
                    setTenFinancialSelected(true);
                }
                positionFragment.onTabChanged(0);// 选择我的持仓
                break;
            case TAB_NONE:// 什么都不干
                break;
        }
    }

    /**
     * The two selection setters are called in pairs with opposite flags so that only one tab looks
     * selected.
     */
    public void setHoldingLiveSelected(boolean  isChecked){
        if (isChecked){
            holdingLiveLayout.setBackgroundResource(R.drawable.btn_gold_ten_hoding_right_clicked);
            holdingLiveText.setTextColor(getResources().getColor(R.color.gray_bg));
        }else{
            holdingLiveLayout.setBackgroundResource(R.drawable.btn_gold_ten_hoding_right);
            holdingLiveText.setTextColor(getResources().getColor(R.color.gray5));
        }
    }
    public void setTenFinancialSelected(boolean  isChecked){
        if (isChecked){
            tenFinancialLayout.setBackgroundResource(R.drawable.btn_gold_ten_hoding_clicked);
            tenFinancialText.setTextColor(getResources().getColor(R.color.gray_bg));
        }else{
            tenFinancialLayout.setBackgroundResource(R.drawable.btn_gold_ten_hoding);
            tenFinancialText.setTextColor(getResources().getColor(R.color.gray5));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 行情
            case R.id.lr_ten_financial:
                switchTab(NewSimulationPracticeActivity.TAB_QUOTATION);
                break;
            // 持仓
            case R.id.lr_holding_live:
                switchTab(NewSimulationPracticeActivity.TAB_POSITION);
                break;
            case R.id.btn_register:
                RegisterActivity.start(this, null);
                break;
            case R.id.btn_login:
                LoginActivity.start(this);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK result with request code 1652 switches to the position tab; other
        // results are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1652:
                    switchTab(TAB_POSITION);
                    break;
            }
        }
    }
}
