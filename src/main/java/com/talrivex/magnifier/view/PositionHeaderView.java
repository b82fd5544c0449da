package com.talrivex.magnifier.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.newmodel.finance.UserFinances;

import unnamed.NumberFormatUtils;
import unnamed.ResUtils;

/**
 * The head of the positions list: the total floating profit, the available balance, one-key close
 * (一键平仓) and the count of entrust orders not yet executed. Tapping the profit hides or shows the
 * amounts.
 */
public class PositionHeaderView extends LinearLayout implements View.OnClickListener {

    public interface HeaderClickListener {
        void onCloseAllClick(View view);

        void onEntrustClick(View view);

        void onToggleClick(View view);
    }

    private static final String HIDDEN = "****";

    private final View summaryView;
    private final View entrustLayout;
    private final TextView profitLabel;
    private final TextView profitText;
    private final TextView balanceText;
    private final View closeAllButton;
    private HeaderClickListener listener;
    private int fundType;
    private String mainCurrency;
    private double totalProfit;
    /** Available balance, null until the account is known. */
    private Double balance;
    private boolean amountsHidden;

    public PositionHeaderView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.layout_position_header, this, true);
        summaryView = findViewById(R.id.position_summary);
        entrustLayout = findViewById(R.id.lay_entrust_count);
        profitLabel = (TextView) findViewById(R.id.tv_profit_label);
        profitText = (TextView) findViewById(R.id.tv_total_profit);
        balanceText = (TextView) findViewById(R.id.tv_balance);
        closeAllButton = findViewById(R.id.btn_close_all);
        closeAllButton.setOnClickListener(this);
        entrustLayout.setOnClickListener(this);
        profitText.setOnClickListener(this);
        setMainCurrency();
    }

    public void setOnViewClickListener(HeaderClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        if (v == closeAllButton) {
            listener.onCloseAllClick(v);
        } else if (v == entrustLayout) {
            listener.onEntrustClick(v);
        } else {
            listener.onToggleClick(v);
        }
    }

    /**
     * 0 money, 1 points.
     */
    public void setFundType(int fundType) {
        this.fundType = fundType;
    }

    /**
     * Shows amounts in the currency of the fund type: dollars for money, points otherwise.
     */
    public void applyFundType(int fundType) {
        setMainCurrency(fundType == 0 ? "美元" : "积分");
    }

    /**
     * Back to the currency of this header's fund type.
     */
    public void setMainCurrency() {
        applyFundType(fundType);
    }

    public void setMainCurrency(String currency) {
        mainCurrency = currency;
        profitLabel.setText(getContext().getString(R.string.position_total_profit, currency));
        showAmounts();
    }

    public String getMainCurrency() {
        return mainCurrency;
    }

    public void toggleProfitDisplay() {
        amountsHidden = !amountsHidden;
        showAmounts();
    }

    public View getPositionSummaryView() {
        return summaryView;
    }

    /**
     * The row with the count of entrust orders (tv_entrust_count); hidden until there are some.
     */
    public View getEntrustLayout() {
        return entrustLayout;
    }

    /**
     * The available balance of the fund type (money, or points less those held in positions) and
     * the total profit.
     */
    public void updateSummary(int fundType, UserFinances finances, double totalProfit) {
        balance = fundType == 0 ? finances.getCashAmt() : finances.getScoreAmt() - finances.getHoldScoreFund();
        setTotalProfit(totalProfit);
    }

    public void setTotalProfit(double totalProfit) {
        this.totalProfit = totalProfit;
        showAmounts();
    }

    public void setOneKeyCloseEnable(boolean enable) {
        closeAllButton.setEnabled(enable);
    }

    private void showAmounts() {
        profitText.setText(amountsHidden ? HIDDEN : NumberFormatUtils.formatSigned(totalProfit));
        profitText.setTextColor(ResUtils.getColor(getContext(), totalProfit >= 0 ? R.color.red_main : R.color.green_main));
        if (balance != null) {
            balanceText.setText(getContext().getString(fundType == 0 ? R.string.available_fund_goldhoding : R.string.available_score)
                    + "  " + (amountsHidden ? HIDDEN : NumberFormatUtils.format(balance)) + mainCurrency);
        }
    }
}
