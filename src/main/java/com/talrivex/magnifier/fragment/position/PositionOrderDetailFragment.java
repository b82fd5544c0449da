/*
 * Shows the details of one position order. onCreate reads a serialized PositionOrder from the
 * fragment arguments, using PositionOrder's simple class name as the key. onCreateView inflates a
 * fixed layout. onViewCreated then fills three groups of rows in turn: trade info, overnight info
 * and purchase info. Each bind method looks up its own views through getView(), so binding has to
 * wait until the view exists. Money amounts go through NumberFormatUtils.format and get the "美元"
 * unit suffix.
 */
package com.talrivex.magnifier.fragment.position;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.newmodel.position.PositionOrder;

import unnamed.NumberFormatUtils;
import unnamed.Logger;

public class PositionOrderDetailFragment extends Fragment {

    /**
     * This is set once in onCreate and read by every bind method without a null check, so whoever
     * creates the fragment must supply an order.
     */
    private PositionOrder positionOrder;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args=getArguments();
        // getArguments() returns null when no arguments were set, and that would throw here. A
        // missing key leaves positionOrder null, and the bind methods would then fail.
        positionOrder=(PositionOrder)args.getSerializable(PositionOrder.class.getSimpleName());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_position_order_detail,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding runs here and not in onCreateView, because getView() only returns the inflated
        // layout once onCreateView has returned.
        refreshViews();
    }

    private void refreshViews() {
        bindTradeInfo();
        bindDeferInfo();
        bindPurchaseInfo();
    }

    private void bindTradeInfo() {
        TextView tvTradeVariety=(TextView)getView().findViewById(R.id.tv_trade_variety);
        TextView tvTradeType=(TextView)getView().findViewById(R.id.tv_trade_type);
        TextView tvEntrustCount=(TextView)getView().findViewById(R.id.tv_entrust_count);
        TextView tvDealCount=(TextView)getView().findViewById(R.id.tv_deal_count);
        TextView tvTradeMargin=(TextView)getView().findViewById(R.id.tv_trade_margin);
        TextView tvTradeCost=(TextView)getView().findViewById(R.id.tv_trade_cost);
        TextView tvRate=(TextView)getView().findViewById(R.id.tv_rate);
        View tabRow3=getView().findViewById(R.id.tab_row_3);
        tvTradeVariety.setText(positionOrder.getProductCode());
        // This is an exact double comparison. A rate of exactly 1.0 hides tab_row_3, while any
        // other rate, such as 1.5, leaves it showing. tvRate is filled either way.
        if(positionOrder.getRate()==1.0){
            tabRow3.setVisibility(View.GONE);
        }
        // Any trade type other than TRADE_LONG is shown as a short position.
        if(positionOrder.getTradeType()==PositionOrder.TRADE_LONG){
            tvTradeType.setText(R.string.buy_long_position);
        }else{
            tvTradeType.setText(R.string.buy_short_position);
        }
        // The count is joined directly to the "hands" string, so a count of 3 shows as "3"
        // followed by that text.
        tvEntrustCount.setText(positionOrder.getCount()+getString(R.string.hands));
        tvDealCount.setText(positionOrder.getBuySuccCount()+getString(R.string.hands));
        Logger.debug(NumberFormatUtils.format(positionOrder.getHoldFund())+"美元");
        tvTradeMargin.setText(NumberFormatUtils.format(positionOrder.getHoldFund())+"美元");
        tvTradeCost.setText(NumberFormatUtils.format(positionOrder.getActualCounterFee())+"美元");
        tvRate.setText((String.valueOf(positionOrder.getRate())));
    }

    /**
     * There are four cases. A defer order that is also a trail-stop order shows the trail row and
     * fills the overnight fields. A defer order alone fills those fields only. A trail-stop order
     * alone shows the trail row and hides both defer rows. Any other order hides the whole
     * overnight layout.
     */
    private void bindDeferInfo() {
        if(positionOrder.isDeferOrder()){
            if(positionOrder.isTrailStopOrder()){
                getView().findViewById(R.id.tab_row_trail).setVisibility(View.VISIBLE);
            }
            TextView tvOvernightFund=(TextView)getView().findViewById(R.id.tv_overnight_fund);
            TextView tvOvernightInterest=(TextView)getView().findViewById(R.id.tv_overnight_interest);
            // A null defer fund or defer interest is shown as "--" instead of a formatted amount.
            tvOvernightFund.setText(positionOrder.getDeferFund()!=null?(NumberFormatUtils.format(positionOrder.getDeferFund())+"美元"):"--");
            tvOvernightInterest.setText(positionOrder.getDeferInterest()!=null?(NumberFormatUtils.format(positionOrder.getDeferInterest())+"美元"):"--");
        }else{
            if(positionOrder.isTrailStopOrder()){
                getView().findViewById(R.id.tab_row_trail).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.tab_row_defer_fund).setVisibility(View.GONE);
                getView().findViewById(R.id.tab_row_defer_fee).setVisibility(View.GONE);
            }else{
                getView().findViewById(R.id.layout_overnight).setVisibility(View.GONE);
            }

        }
    }

    private void bindPurchaseInfo() {
        TextView tvPurchasePrice=(TextView)getView().findViewById(R.id.tv_purchase_price);
        TextView tvBuyType=(TextView)getView().findViewById(R.id.tv_buy_type);
        TextView tvPurchaseDate=(TextView)getView().findViewById(R.id.tv_purchase_date);
        TextView tvOrderId=(TextView)getView().findViewById(R.id.tv_order_id);
        // The average price is shown through String.valueOf, with no NumberFormatUtils formatting.
        tvPurchasePrice.setText((String.valueOf(positionOrder.getSysBuyAvgPrice())));
        // If the order is neither a normal nor a limit buy type, tvBuyType keeps whatever text the
        // layout gave it.
        if(positionOrder.isNormalBuyType()){
            tvBuyType.setText(R.string.market_price_buy);
        }else if(positionOrder.isLimitBuyType()){
            tvBuyType.setText(R.string.limit_price_buy);
        }
        tvPurchaseDate.setText(positionOrder.getSysCommitBuyDateShow());
        tvOrderId.setText(positionOrder.getOrderId());
    }
}
