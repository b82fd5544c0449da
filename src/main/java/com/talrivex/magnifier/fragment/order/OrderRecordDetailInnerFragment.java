/*
 * Shows one settled order that newInstance stores in the arguments under ORDER and onCreateView
 * reads back, filling the layout once with nothing refreshed later. The fund type picks the unit
 * after every amount, the trade type picks the direction label's text, color and frame, and the
 * profit's sign picks the color and "+" shared by the profit and its ratio. Optional rows hide
 * themselves: the rate row when the rate is 1, and the sale type falls back to a market-price sale
 * when the order has none.
 */
package com.talrivex.magnifier.fragment.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.fragment.BaseFragment;
import com.talrivex.magnifier.model.newmodel.order.SettlementOrder;

import unnamed.NumberFormatUtils;
import unnamed.ResUtils;
import unnamed.ResourceStrings;

/**
 * A settled order's details: direction, profit and its ratio to the margin, then the trade,
 * prices, dates and how it was closed. Amounts are in dollars or points after the order's fund type.
 */
public class OrderRecordDetailInnerFragment extends BaseFragment {

    /**
     * The single argument key; the subclass's newInstance writes the order under it too, so both
     * factories feed the same onCreateView.
     */
    protected static final String ORDER = "order";

    public static OrderRecordDetailInnerFragment newInstance(SettlementOrder order) {
        OrderRecordDetailInnerFragment fragment = new OrderRecordDetailInnerFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable(ORDER, order);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_record_detail, container, false);
        // Precondition: the fragment was made by a newInstance factory, so the arguments hold a
        // SettlementOrder; without it the order is null and the next line throws.
        SettlementOrder order = (SettlementOrder) getArguments().getSerializable(ORDER);
        String unit = order.isFundTypeMoney() ? " 美元" : " 积分";

        TextView direction = (TextView) view.findViewById(R.id.tv_buy_position_txt);
        // Only trade type 1 counts as long; every other value takes the short text, color and
        // frame.
        boolean isLong = order.getTradeType() == 1;
        direction.setText(isLong ? R.string.buy_long_position : R.string.buy_short_position);
        direction.setTextColor(ResUtils.getColor(getContext(), isLong ? R.color.gold_long_pink : R.color.gold_short_lime));
        direction.setBackgroundResource(isLong ? R.drawable.shape_long_stroke : R.drawable.shape_short_stroke);

        // Zero counts as a gain: red with a "+". The ratio is to the margin, or to 1 without one.
        float profit = order.getLossProfit();
        int color = ResUtils.getColor(getContext(), profit >= 0 ? R.color.red_main : R.color.green_main);
        String sign = profit >= 0 ? "+" : "";
        TextView profitText = (TextView) view.findViewById(R.id.converted_profit);
        profitText.setTextColor(color);
        // The amount gets two decimals and the sign; the unit goes to withSuffix with a 0.5 scale
        // and the same color.
        profitText.setText(ResourceStrings.withSuffix(sign + NumberFormatUtils.formatPrice(profit, 2), 0.5f, color, unit));
        TextView ratioText = (TextView) view.findViewById(R.id.original_profit);
        ratioText.setVisibility(View.VISIBLE);
        ratioText.setTextColor(color);
        // Example: profit -30 on a margin of 200 gives -0.15 with no added sign, since a negative
        // number carries its own minus; formatPercentage renders it.
        ratioText.setText(sign + NumberFormatUtils.formatPercentage(profit / (order.getHoldFund() == 0 ? 1f : order.getHoldFund())));

        setText(view, R.id.tv_record_name, order.getProductName());
        setText(view, R.id.tv_trade_variety, order.getProductCode());
        setText(view, R.id.tv_trade_quantity, order.getCount() + getString(R.string.hands));
        // The margin and the fee use the same two-decimal format with the unit passed at a 0.8
        // scale.
        setText(view, R.id.tv_trade_margin, ResourceStrings.buildScaledText(NumberFormatUtils.formatPrice(order.getHoldFund(), 2), 0.8f, unit));
        setText(view, R.id.tv_trade_cost, ResourceStrings.buildScaledText(NumberFormatUtils.formatPrice(order.getActualCounterFee(), 2), 0.8f, unit));
        // A rate of exactly 1 is shown by hiding the whole rate row rather than printing "1.0".
        if (order.getRate() != 1) {
            setText(view, R.id.tv_rate, String.valueOf(order.getRate()));
        } else {
            view.findViewById(R.id.ll_rate).setVisibility(View.GONE);
        }
        setText(view, R.id.tv_purchase_price, order.getSysBuyAvgPriceShow());
        setText(view, R.id.tv_sale_price, order.getSysSaleAvgPriceShow());
        setText(view, R.id.tv_purchase_date, order.getSysCommitBuyDateShow());
        setText(view, R.id.tv_sale_date, order.getSysCommitSaleDateShow());
        setText(view, R.id.tv_order_id, order.getOrderId());
        // The operation string is read twice, once to test for null and once to show it.
        setText(view, R.id.tv_sale_type, order.getSaleOperationString() != null
                ? order.getSaleOperationString() : getString(R.string.market_price_sale));
        return view;
    }

    /**
     * Assumes every id passed belongs to a TextView in the inflated layout; a missing id throws.
     */
    private static void setText(View root, int id, CharSequence text) {
        ((TextView) root.findViewById(id)).setText(text);
    }
}
