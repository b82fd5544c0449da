/*
 * Shows a trader's open position orders as list rows, with non-deferred orders placed before
 * deferred ones. updateData partitions the incoming list into the inherited items list and
 * refreshes the view. getView then picks a header or an order layout per position, a null entry
 * meaning a header whose text comes from headerTexts. bindOrderRow fills a recycled order row from
 * one PositionOrder and re-attaches click handlers. Those handlers forward the order, or the
 * position for closing out, to the PositionActionListener set by the owner.
 */
package unnamed;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.newmodel.position.PositionOrder;

import java.util.ArrayList;
import java.util.List;

public class PositionOrderAdapter extends BaseListAdapter<PositionOrder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    /**
     * Header text keyed by list position rather than by order. getView reads it only for positions
     * whose item is null, and sortOrders clears it along with items so old positions do not carry
     * over to a new list.
     */
    private SparseArray<String> headerTexts = new SparseArray<>();

    /**
     * Optional receiver of row actions. Each click handler reads this field when the click
     * happens, so a listener set after binding still receives clicks, and a null field makes
     * clicks do nothing.
     */
    private PositionActionListener actionListener;

    public PositionOrderAdapter(Context context, List<PositionOrder> orders) {
        super(context, orders);
    }

    public void updateData(List<PositionOrder> data){
        sortOrders(data);
        notifyDataSetChanged();
    }

    // 非递延的订单在前, 递延的订单在后
    private void sortOrders(List<PositionOrder> data){
        // Splits data into two lists in one pass and appends them to items, keeping each order's
        // relative position within its group. For example, data [A immediate, B deferred, C
        // immediate] becomes items [A, C, B]. A null data list leaves both items and headerTexts
        // untouched.
        if (data != null){
            headerTexts.clear();
            // items is emptied before data is read, so passing the list returned by getOrders
            // would empty it here and the loop below would see no orders.
            items.clear();

            List<PositionOrder> immediateOrders = new ArrayList<>();
            List<PositionOrder> delayedOrders = new ArrayList<>();
            int count = data.size();
            for (int i = 0; i < count;i++) {
                // Only deferral status 1 counts as deferred here; every other status, including 0
                // and 2, goes with the immediate orders. Each element is dereferenced, so data
                // must hold no null entries.
                if (data.get(i).isDeferStatus1()){
                    delayedOrders.add(data.get(i));
                }else {
                    immediateOrders.add(data.get(i));
                }
            }


            if (immediateOrders.size() != 0) {
                items.addAll(immediateOrders);
            }
            if (delayedOrders.size() != 0) {
                items.addAll(delayedOrders);
            }
        }
    }


    /**
     * Returns the adapter's own backing list, not a copy, so a caller that changes it changes what
     * the list shows and should notify the adapter afterwards.
     */
    public List<PositionOrder> getOrders(){
        return items;
    }

    /**
     * 设置Action监听器
     */
    public void setActionListener(PositionActionListener actionListener) {
        this.actionListener = actionListener;
    }


    @Override
    public int getViewTypeCount() {
        // Two view types let the list recycle header and order rows separately. The tag casts in
        // getView depend on this, because a recycled view handed back for a position has the same
        // type as that position.
        return 2;
    }

    @Override
    public int getItemViewType(int i) {
        return items.get(i) == null? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public long getItemId(int i) {
        return super.getItemId(i);
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        if (getItemViewType(i) == TYPE_ITEM) {
            PositionViewHolder viewHolder;
            if (view == null) {
                view = inflate(R.layout.listitem_position_home, viewGroup);
                viewHolder = new PositionViewHolder(view);
            } else {
                viewHolder = (PositionViewHolder) view.getTag();
            }
            // Binding runs for both fresh and recycled views, so bindOrderRow has to overwrite
            // everything a previous order may have left in the row.
            bindOrderRow(viewHolder, items.get(i),i);
        } else {
            TextView textView;
            if (view == null) {
                view = inflate(R.layout.listitem_position_header_overnight, viewGroup);
                textView = (TextView) view.findViewById(R.id.tv_header);
                // Header rows keep their TextView as the tag instead of a holder. The cast in the
                // else branch works only because header views are recycled separately from order
                // views.
                view.setTag(textView);
            } else {
                textView = (TextView) view.getTag();
            }
            textView.setText(headerTexts.get(i));
        }
        return view;
    }

    /**
     * Writes one order into the row's views in a fixed sequence: name, direction, lot count,
     * clearance line, stop terms, price movement, profit amount and percentage, market state, then
     * click handlers. Colors follow one rule throughout: red for a long position or a profit of
     * zero or more, green for a short position or a loss.
     */
    private void bindOrderRow(PositionViewHolder viewHolder, final PositionOrder order,final int position) {
        if (order == null) {
            // A null order returns before any view is touched, so the row keeps whatever it showed
            // last.
            return;
        }

        // 红绿颜色
        int redColor = resolveColor(R.color.red_main);
        int greenColor = resolveColor(R.color.green_main);

        // 产品名称
        viewHolder.nameView.setText(order.getProductName() != null ? order.getProductName() : "--");

        // 持仓类型, 买涨 买跌
        if (order.isLongPosition()) {
            viewHolder.tradeTypeView.setText("买涨");
            viewHolder.tradeTypeView.setTextColor(redColor);
            viewHolder.tradeTypeView.setBackgroundResource(R.drawable.shape_gold_circle_red);
        } else if (order.isShortPosition()) {
            viewHolder.tradeTypeView.setText("买跌");
            viewHolder.tradeTypeView.setTextColor(greenColor);
            viewHolder.tradeTypeView.setBackgroundResource(R.drawable.shape_gold_circle_green);
        }

        // 手数
        viewHolder.handCountView.setText(String.valueOf(order.getHoldCount()+ (context.getString(R.string.hands))));

        // 成交时间，递延
        SpannableString dealTimeSpannableString = new SpannableString(" ");
        // Deferral statuses 0 and 2 both show the intraday clearance label with its first two
        // characters in red. Status 1 shows the deferral expiry label with its first two
        // characters in gray, and any other status shows a single space. The span covers indexes 0
        // to 2, the two-character label before the colon.
        if (order.isDeferStatus0()){
            dealTimeSpannableString = new SpannableString("日内清仓: "+order.getClearanceTimeShow());
            dealTimeSpannableString.setSpan(new ForegroundColorSpan(resolveColor(R.color.quotation_red)),0,2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }else if (order.isDeferStatus1()){
            dealTimeSpannableString = new SpannableString("递延到期: "+order.getClearanceTimeShow());
            dealTimeSpannableString.setSpan(new ForegroundColorSpan(resolveColor(R.color.gray9)),0,2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }else if (order.isDeferStatus2()){
            dealTimeSpannableString = new SpannableString("日内清仓: "+order.getClearanceTimeShow());
            dealTimeSpannableString.setSpan(new ForegroundColorSpan(resolveColor(R.color.quotation_red)),0,2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        viewHolder.dealTimeView.setText(dealTimeSpannableString);


        // 盈亏条款
        String currencyType = order.getUnit();
        // Trailing-stop orders get their text from ResourceStrings.withSuffix, with the unit and
        // the trailing-stop label as suffix. Fixed-stop orders show plain text: the profit rate,
        // then the loss rate, each followed by the unit, its label and a space.
        if (order.isTrailStopOrder()) {
            if(!order.isMoveStopPriceNull()) {
                double trailStopLossValue = order.getTrailStopLossValue();
                SpannableString lossProfitSpannableString = null;
                // Shows the full-loss text once the trailing value falls below the negated
                // stop-loss rate. For example, with stopLossRate 50, a trailStopLossValue of -60 takes
                // this branch and -40 does not. Both branches use the same suffix.
                if(trailStopLossValue <(0.0f - order.getStopLossRate())){
                    //全损
                    lossProfitSpannableString = ResourceStrings.withSuffix(order.getAllStopLossShow(), 0.7f,resolveColor(R.color.txt_gary4),currencyType + "追踪止损 ");
                }else {
                    //追踪止损
                    lossProfitSpannableString = ResourceStrings.withSuffix(order.getTrailStopLossShow(), 0.7f, resolveColor(R.color.txt_gary4), currencyType + "追踪止损 ");
                }
                viewHolder.stopLossProfitView.setText(lossProfitSpannableString);
            }else {
                viewHolder.stopLossProfitView.setText(ResourceStrings.withSuffix(order.getAllStopLossShow(), 0.7f, resolveColor(R.color.txt_gary4), currencyType + "追踪止损 "));
            }
        } else {
            viewHolder.stopLossProfitView.setText(order.getStopProfitRate() + currencyType + "止盈 " + order.getStopLossRate() + currencyType + "止损 ");
        }

        // 点数
        double sysBuyAvgPrice = order.getSysBuyAvgPrice();
        // The arrow compares the numeric average buy price with the sale price, while the text
        // shown beside it uses the preformatted display strings.
        double salePrice = order.getSalePrice();

        viewHolder.pointsView.setText(order.getBuyPriceShow()+ "→" +order.getSalePriceShow());

        // For example, an average buy price of 100 with a sale price of 101 shows the red arrow
        // and 99 shows the green one. Exactly 100 hides the arrow with GONE so it takes no space.
        if (salePrice > sysBuyAvgPrice) {
            viewHolder.arrowView.setVisibility(View.VISIBLE);
            viewHolder.arrowView.setBackgroundResource(R.drawable.ic_arrow_red);
        } else if (salePrice < sysBuyAvgPrice) {
            viewHolder.arrowView.setVisibility(View.VISIBLE);
            viewHolder.arrowView.setBackgroundResource(R.drawable.ic_arrow_green);
        } else {
            viewHolder.arrowView.setVisibility(View.GONE);
        }

        // 盈亏金额
        double profitOrigin = order.getProfitOrigin();

        String profitText = "";
        // Zero counts as a gain: it is shown in red with a plus sign, while a negative amount is
        // shown in green with no prefix added here.
        if (profitOrigin >= 0.0f) {
            viewHolder.earningsView.setTextColor(redColor);
            profitText = "+";
        } else {
            viewHolder.earningsView.setTextColor(greenColor);
        }
        profitText += NumberFormatUtils.format(Double.valueOf(profitOrigin));
        viewHolder.earningsView.setText(ResourceStrings.withSuffix(profitText, 0.5f,resolveColor(R.color.txt_gary4),currencyType));

        // 盈亏百分比=当前盈亏 / 占用资金*汇率
        if(0.0f != order.getHoldFund().doubleValue() && 0.0f != order.getRate()){
            if (profitOrigin >= 0.0f) {
                viewHolder.lossProfitPercentView.setTextColor(redColor);
            } else {
                viewHolder.lossProfitPercentView.setTextColor(greenColor);
            }
            // The guard above avoids dividing by a zero hold fund. By Java precedence this is
            // (profit / fund) * rate, so profit 50, fund 1000 and rate 7 give 0.35. When the guard
            // fails, the view is cleared so a recycled row shows no earlier order's percentage.
            viewHolder.lossProfitPercentView.setText(NumberFormatUtils.formatPercentage(Double.valueOf(profitOrigin/order.getHoldFund().doubleValue()*order.getRate())));
        } else {
            viewHolder.lossProfitPercentView.setText("");
        }

        // 报价
        if(order.isMarketOpen()) {
            // With the market open, the status text is cleared and the close-out icon is shown, so
            // only an open market exposes the close-out action. Otherwise the break or closed
            // status is shown and the icon is hidden.
            viewHolder.closeOutTextView.setText("");
            viewHolder.closeOutIcon.setVisibility(View.VISIBLE);
            viewHolder.particularsView.setEnabled(true);
            viewHolder.quotationLayout.setEnabled(true);
        }else {
            if(order.isMarketRest()) {
                viewHolder.closeOutTextView.setText(R.string.trade_status_break);
            }else {
                viewHolder.closeOutTextView.setText(R.string.trade_status_close);
            }
            viewHolder.closeOutIcon.setVisibility(View.GONE);

            viewHolder.particularsView.setEnabled(true);
            viewHolder.quotationLayout.setEnabled(true);
        }

        // 调整
        viewHolder.editLayout.setOnClickListener(new View.OnClickListener() {
            // Each bind replaces the row's click listeners with ones that capture this order, so a
            // recycled row never reports the order it showed before.
            @Override
            public void onClick(View view) {
                if (actionListener != null) {
                    actionListener.onEditClick(order);
                }
            }
        });
        viewHolder.particularsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionListener != null) {
                    actionListener.onParticularsClick(order);
                }
            }
        });
        viewHolder.quotationLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (actionListener != null) {
                actionListener.onQuotationClick(order);
            }
            }
        });

        // 平仓
        viewHolder.closeOutIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap that ClickGuard.isFastClick reports as too quick is dropped before
                // reaching the listener.
                if(ClickGuard.isFastClick()){
                    return;
                }
                if (actionListener != null) {
                    // Close-out reports the list position instead of the order. The position
                    // indexes items as it was when this row was bound, and the caller resolves the
                    // order through getOrders.
                    actionListener.onCloseOutClick(position);
                }
            }
        });
    }

    class PositionViewHolder {
        LinearLayout editLayout;
        TextView nameView;
        TextView tradeTypeView;
        TextView handCountView;
        TextView dealTimeView;
        TextView lossProfitPercentView;
        TextView stopLossProfitView;
        TextView earningsView;
        TextView pointsView;
        TextView closeOutTextView;
        ImageView closeOutIcon;
        ImageView arrowView;
        ImageView particularsView;
        View quotationLayout;

        public PositionViewHolder(View view) {
            editLayout = (LinearLayout) view.findViewById(R.id.edit);
            nameView = (TextView) view.findViewById(R.id.name);
            tradeTypeView = (TextView) view.findViewById(R.id.trade_type);
            handCountView = (TextView) view.findViewById(R.id.hand_count);
            dealTimeView = (TextView) view.findViewById(R.id.dealTime);
            lossProfitPercentView = (TextView) view.findViewById(R.id.loss_profit_percentage);
            stopLossProfitView = (TextView) view.findViewById(R.id.stop_loss_profit);
            earningsView = (TextView) view.findViewById(R.id.earnings);
            pointsView = (TextView) view.findViewById(R.id.points);
            closeOutTextView = (TextView) view.findViewById(R.id.tv_close_out);
            closeOutIcon = (ImageView) view.findViewById(R.id.close_out);
            arrowView = (ImageView) view.findViewById(R.id.arrow);
            particularsView = (ImageView) view.findViewById(R.id.particulars);
            quotationLayout = view.findViewById(R.id.lay_quotation);
            view.setTag(this);
        }
    }

    /**
     * Action监听器, 调整, 报价, 平仓
     */
    public interface PositionActionListener {
        /**
         * 持仓修改
         */
        void onEditClick(PositionOrder order);

        /**
         * 持仓详情
         */
        void onParticularsClick(PositionOrder order);

        /**
         * 实时报价
         */
        void onQuotationClick(PositionOrder order);

        /**
         * 平仓
         */
        void onCloseOutClick(int position);
    }
}
