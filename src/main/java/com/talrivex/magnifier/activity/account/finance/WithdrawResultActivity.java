/*
 * Shows one withdrawal result that arrives as a Serializable Intent extra: its status name, the
 * amount with a dollar sign, and the application time to the minute inside a localized string.
 * start is the way in, since it stores the result under the key that onCreate reads.
 */
package com.talrivex.magnifier.activity.account.finance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.model.newmodel.finance.WithDrawResult;

import unnamed.DateUtils;
import unnamed.NumberFormatUtils;

/**
 * The withdrawal just applied for: its status, amount and time.
 */
public class WithdrawResultActivity extends BaseActivity {

    /**
     * Both start and onCreate use this key, so the two sides of the Intent cannot drift apart.
     */
    private static final String EXTRA_RESULT = "result";

    public static void start(Activity activity, WithDrawResult result) {
        activity.startActivity(new Intent(activity, WithdrawResultActivity.class).putExtra(EXTRA_RESULT, result));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_result);
        // Precondition: the Intent carries a WithDrawResult under EXTRA_RESULT, as start puts it;
        // the fields are read straight away.
        WithDrawResult result = (WithDrawResult) getIntent().getSerializableExtra(EXTRA_RESULT);
        ((TextView) findViewById(R.id.tv_result_status)).setText(result.getStatusName());
        ((TextView) findViewById(R.id.tv_withdrawals_money)).setText("$" + NumberFormatUtils.format(result.getAmount()));
        ((TextView) findViewById(R.id.tv_withdrawals_date)).setText(
                getString(R.string.withdraw_apply_time, DateUtils.format(result.getWithdrawDate(), "yyyy-MM-dd HH:mm")));
    }
}
