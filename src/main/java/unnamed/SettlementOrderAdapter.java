/*
 * Lists settled orders grouped under day headers, using the inflater, items and context of its
 * OrderListAdapter parent. getView reuses a tagged holder and wires the tip view to report its
 * order to the listener. bindDate then shows a day header only when an order's sale day differs
 * from the previous item's, so same-day orders must be adjacent for each day to get one header.
 * bindOrder fills the name, operation, time, direction, profit and rate. Orders whose entrust
 * failed take a separate path that shows "--" placeholders and hides the direction.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.newmodel.order.SettlementOrder;

import java.util.List;

public class SettlementOrderAdapter extends OrderListAdapter<SettlementOrder> {

    /**
     * Receives the order whose tip view was tapped.
     */
    public interface OrderActionListener {
        void onAction(SettlementOrder model);
    }

    public void setOnActionListener(OrderActionListener listener) {
        this.listener = listener;
    }

    /**
     * While null, taps on the tip are ignored.
     */
    private OrderActionListener listener;

    public SettlementOrderAdapter(Context context, List<SettlementOrder> items) {
        super(context, items);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SettlementViewHolder holder;
        if (convertView == null) {
            // The holder is built only for newly inflated rows; recycled rows take it back from
            // the tag.
            holder = new SettlementViewHolder();
            convertView = inflater.inflate(R.layout.adapter_futures_order_list, parent, false);
            holder.pinnedTime = (TextView) convertView.findViewById(R.id.tv_pinned_time);
            holder.dateTime = (TextView) convertView.findViewById(R.id.tv_date_and_time);
            holder.tradeType = (TextView) convertView.findViewById(R.id.tv_trade_type);
            holder.profit = (TextView) convertView.findViewById(R.id.tv_profit);
            holder.closePositionType = (TextView) convertView.findViewById(R.id.close_position_type);
            holder.profitRate = (TextView) convertView.findViewById(R.id.profit_rate);
            holder.futuresName = (TextView) convertView.findViewById(R.id.futures_name);
            holder.saleOperation = (TextView) convertView.findViewById(R.id.Sale_operation);
            holder.tip = convertView.findViewById(R.id.tip);

            convertView.setTag(holder);
        } else {
            holder = (SettlementViewHolder) convertView.getTag();
        }
        // A new listener is set on every bind because it captures position. This replaces the one
        // a recycled row held, so taps report the current row.
        holder.tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The item is looked up at tap time, so if the list changed since binding, the
                    // order now at that position is reported.
                    listener.onAction((SettlementOrder) getItem(position));
                }
            }
        });
        bindDate(holder, position);
        bindOrder(holder, position);
        return convertView;
    }

    private void bindDate(SettlementViewHolder holder, int position) {
        // Reads the entry without a null check, so entries must be non-null even though bindOrder
        // tolerates null.
        SettlementOrder current = items.get(position);
        // Row 0 always shows its header. For days A, A, B, the header shows on rows 0 and 2 and is
        // hidden on row 1.
        if (position == 0) {
            holder.pinnedTime.setVisibility(View.VISIBLE);
            holder.pinnedTime.setText(current.getSaleDateDay());
        } else {
            final SettlementOrder pre = items.get(position - 1);
            String currentDay = current.getSaleDateDay();
            String previousDay = pre.getSaleDateDay();
            // For positions after 0, getSaleDateDay must be non-null because equals is called on
            // it.
            if (currentDay.equals(previousDay)) {
                holder.pinnedTime.setVisibility(View.GONE);
            } else {
                holder.pinnedTime.setVisibility(View.VISIBLE);
                holder.pinnedTime.setText(current.getSaleDateDay());
            }
        }
    }

    private void bindOrder(SettlementViewHolder holder, int position) {
        SettlementOrder order = items.get(position);
        if (order != null) {
            // Product name, then count with the "手" suffix.
            holder.futuresName.setText(order.getProductName() + " " + order.getCount() + "手");

            // Failed orders get fixed text. Otherwise the operation string is shown, or the
            // market-price string resource when it is null.
            if (order.isEntrustFail()) {
                holder.saleOperation.setText("委托失败");
            } else {
                if (order.getSaleOperationString() == null) {
                    holder.saleOperation.setText(R.string.market_price_sale);
                } else
                    holder.saleOperation.setText(order.getSaleOperationString());
            }

            if (!TextUtils.isEmpty(order.getBalanceDateShow())) {
                // Every space becomes a line break, so date and time sit on separate lines. An
                // empty value clears text left from a recycled row.
                holder.dateTime.setText(order.getBalanceDateShow().replace(" ", "\n"));
            } else {
                holder.dateTime.setText("");
            }

            if (!order.isEntrustFail()) {
                bindDirection(holder.tradeType, order.getTradeType());
            } else {
                // INVISIBLE keeps the badge's space, so the row layout does not shift.
                // bindDirection makes it visible again for other orders.
                holder.tradeType.setVisibility(View.INVISIBLE);
            }

            // Only set when non-null, so otherwise a recycled row keeps its previous text here.
            if (order.getSaleOperationString() != null)
                holder.closePositionType.setText(order.getSaleOperationString());

            bindProfitText(holder.profit, order);

            if (!order.isEntrustFail()) {
                // Rate is lossProfit divided by holdFund, formatted by bindProfitRate.
                bindProfitRate(holder.profitRate, order.getLossProfit(), Float.valueOf(order.getHoldFund()));
            } else {
                holder.profitRate.setText("--%");
                holder.profitRate.setTextColor(context.getResources().getColor(R.color.red_main));
            }
        }
    }

    /**
     * The unit follows the fund type and is appended through ResourceStrings.withSuffix with 0.5f
     * in the same colour as the number. A failed order shows "--" in red.
     */
    private void bindProfitText(TextView profitText, SettlementOrder order) {
        String unit;
        if (order.isFundTypeMoney()) {
            unit = " 美元";
        } else {
            unit = " 积分";
        }
        if (order.isEntrustFail()) {
            profitText.setTextColor(context.getResources().getColor(R.color.red_main));
            profitText.setText(ResourceStrings.withSuffix("--", 0.5f, context.getResources().getColor(R.color.red_main), unit));
        } else {
            final float profit = order.getLossProfit();
            // Zero counts as a gain: red with "+". Negative values get no sign added here and rely
            // on the formatted number.
            if (profit >= 0) {
                profitText.setTextColor(context.getResources().getColor(R.color.red_main));
                profitText.setText(ResourceStrings.withSuffix("+" + NumberFormatUtils.format(Float.valueOf(profit)), 0.5f, context.getResources().getColor(R.color.red_main), unit));
            } else {
                profitText.setTextColor(context.getResources().getColor(R.color.green_main));
                profitText.setText(ResourceStrings.withSuffix(NumberFormatUtils.format(Float.valueOf(profit)), 0.5f, context.getResources().getColor(R.color.green_main), unit));
            }
        }
    }

    /**
     * A null holdFund leaves the view untouched. Only 0/0 gives NaN and the "--%" text; a nonzero
     * profit over zero gives an infinity that goes on to formatting. Example: 50 over 200 gives
     * 0.25, shown with "+" in red.
     */
    private void bindProfitRate(TextView profitRateText, float lossProfit, Float holdFund) {
        if (holdFund != null) {
            float profitRate = lossProfit / holdFund;
            if (Float.isNaN(profitRate)) {
                profitRateText.setText("--%");
                profitRateText.setTextColor(context.getResources().getColor(R.color.red_main));
            } else if (lossProfit >= 0) {
                profitRateText.setTextColor(context.getResources().getColor(R.color.red_main));
                profitRateText.setText("+" + NumberFormatUtils.formatPercentage(profitRate));
            } else {
                profitRateText.setTextColor(context.getResources().getColor(R.color.green_main));
                profitRateText.setText(NumberFormatUtils.formatPercentage(profitRate));
            }
        }
    }

    /**
     * 1 is long and 2 is short. Any other value makes the badge visible but keeps a recycled row's
     * old text and background.
     */
    private void bindDirection(TextView tradeType, int direction) {
        tradeType.setVisibility(View.VISIBLE);
        if (direction == 1) {
            tradeType.setText("多");
            tradeType.setTextColor(context.getResources().getColor(R.color.gold_long_pink));
            tradeType.setBackgroundResource(R.drawable.shape_gold_circle_red);
        } else if (direction == 2) {
            tradeType.setText("空");
            tradeType.setTextColor(context.getResources().getColor(R.color.gold_short_lime));
            tradeType.setBackgroundResource(R.drawable.shape_gold_circle_green);
        }
    }

    /**
     * Fields are filled once in getView when a row is inflated.
     */
    class SettlementViewHolder {
        TextView pinnedTime;
        TextView dateTime;
        TextView tradeType;
        TextView profit;
        TextView closePositionType;
        TextView profitRate;
        TextView futuresName;
        TextView saleOperation;
        View tip;
    }

}
