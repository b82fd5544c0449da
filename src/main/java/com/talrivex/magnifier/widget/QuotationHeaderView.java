/*
 * Renders a quotation header for a product: it inflates its own layout, then shows the latest
 * price, change and daily range from quota data, a coloured profit figure, and one of several
 * panel arrangements picked by an integer state code. The sub-views exist only after bindViews has
 * run, through onFinishInflate for XML-declared headers or a direct inflateView call otherwise, so
 * every setter depends on that. setProduct must run before showState with the holding state,
 * because that case reads the product's fund type. Clicks on the login, register, close-out,
 * income and top-up views go through onClick to whichever optional listener the host has
 * registered.
 */
package com.talrivex.magnifier.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.futures.FuturesQuotaData;

import java.math.BigDecimal;

import unnamed.UserSession;
import unnamed.DecimalUtils;
import unnamed.NumberFormatUtils;
import unnamed.ResourceStrings;

public class QuotationHeaderView extends LinearLayout implements View.OnClickListener {

    /**
     * Every view field is assigned only in bindViews and stays null until the header layout has
     * been inflated.
     */
    private TextView priceDetailText;
    private TextView priceChangeText;
    private TextView lastPriceText;
    private Button registerButton;
    private Button loginButton;
    private LinearLayout notLoginLayout;
    private LinearLayout activateAccountLayout;
    private LinearLayout goldHoldingLayout;

    private  RelativeLayout activateLayout;
    private  TextView goldHoldingStatusText;
    private  TextView activateContentText;
    private  TextView uptoTypeText;
    private  LinearLayout holdingLiveLayout;
    private  TextView everyChangeText;
    private  TextView incomeText;
    private  ImageView changeAccountIcon;
    private  TextView closeOutIcon;
    private  LinearLayout closeOutSuccessLayout;
    private  RelativeLayout changeAccountFrame;
    private  LinearLayout accountFundLayout;
    private  View statusFrame;
    private  TextView profitStatusText;
    private  LinearLayout tradeRuleLayout;
    /**
     * Optional callbacks that stay null until their setter runs; each dispatch method checks for
     * null before calling, so an unset listener turns the click into a no-op.
     */
    OnLoginClickListener loginListener;
    OnRegisterListener registerListener;
    OnQuotationListener quotationListener;
    OnUptopListener uptopListener;
    OnCloseOutListener closeOutListener;
    /**
     * Set by setProduct and read by showState's holding case and by checkMoneyFund, which would
     * throw NullPointerException if it were still null.
     */
    private Product product;

    public QuotationHeaderView(Context context) {
        super(context);
    }

    public QuotationHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuotationHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Inflating with this view as root and attachToRoot true adds the layout's children to this
     * view and returns this view itself, so bindViews searches the freshly added children.
     */
    public void inflateView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_goldholding_headview, this, true);
        bindViews(view);
    }

    @Override
    protected void onFinishInflate() {
        // Inflating here means a header declared in XML builds its content automatically; an
        // instance made with a constructor in code never gets this call and needs inflateView run
        // explicitly.
        super.onFinishInflate();
        inflateView(getContext());
    }

    /**
     * Each cast throws ClassCastException if the layout changes a widget's type, and each later
     * call throws NullPointerException if an id is missing from the layout.
     */
    public void bindViews(View view) {
        notLoginLayout      = (LinearLayout) view.findViewById(R.id.lr_notlogin);
        activateAccountLayout = (LinearLayout) view.findViewById(R.id.lr_activateaccount);
        goldHoldingLayout = (LinearLayout) view.findViewById(R.id.lr_goldholding);
        closeOutSuccessLayout = (LinearLayout) view.findViewById(R.id.closeout_success);
        loginButton = (Button) view.findViewById(R.id.btn_login);
        registerButton = (Button) view.findViewById(R.id.btn_register);
        activateLayout = (RelativeLayout) view.findViewById(R.id.rl_activate);
        closeOutIcon = (TextView) view.findViewById(R.id.ig_close_out);
        changeAccountIcon = (ImageView) view.findViewById(R.id.ig_change_account);
        everyChangeText = (TextView) view.findViewById(R.id.tv_everychange);
        incomeText = (TextView) view.findViewById(R.id.tv_income);
        activateContentText = (TextView) view.findViewById(R.id.tv_activate_content);
        goldHoldingStatusText = (TextView) view.findViewById(R.id.tv_goldholding_status);
        uptoTypeText = (TextView) view.findViewById(R.id.tv_upto_type);
        holdingLiveLayout = (LinearLayout) view.findViewById(R.id.lr_holding_live);
        lastPriceText = (TextView) view.findViewById(R.id.tv_price_1);
        priceChangeText = (TextView) view.findViewById(R.id.tv_price_2);
        priceDetailText = (TextView) view.findViewById(R.id.tv_price_3);
        changeAccountFrame = (RelativeLayout) view.findViewById(R.id.rl_frame_changeaccount);
        accountFundLayout = (LinearLayout) view.findViewById(R.id.rl_account_fund);
        statusFrame = view.findViewById(R.id.fl_goldholding_status);
        incomeText = (TextView) view.findViewById(R.id.tv_income);
        profitStatusText = (TextView) view.findViewById(R.id.tv_profit_status);
        tradeRuleLayout = (LinearLayout) view.findViewById(R.id.trade_rule);

        // Seven views share this one listener; onClick tells them apart by id, and a clicked view
        // whose id has no branch there does nothing.
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        activateLayout.setOnClickListener(this);
        incomeText.setOnClickListener(this);
        accountFundLayout.setOnClickListener(this);
        uptoTypeText.setOnClickListener(this);
        closeOutIcon.setOnClickListener(this);
    }
    /**
     * Fills the three price rows from one quota snapshot, e.g. last 1820.5 and change 3.5 give
     * '1820.5' and '+3.5 (+p)', where p is formatPercentage of the percent value divided by 100. A
     * negative change keeps the minus from its own string form, and zero gets no prefix.
     */
    public void setHeadPrices(FuturesQuotaData quotaData) {
        // 最新价
        lastPriceText.setText(String.valueOf(quotaData.getLastPrice()));
        // 涨跌差
        String change = quotaData.getPriceChange() > 0 ? "+" +quotaData.getPriceChange() : String.valueOf(quotaData.getPriceChange());
        // 涨跌幅
        String percetage = NumberFormatUtils.formatPercentage(quotaData.getPriceChangePercent() / 100);
        // The percentage takes its '+' from the absolute change, not from the percent value, so
        // both parts of the text gain the prefix together or not at all.
        percetage = quotaData.getPriceChange() > 0 ? "+"+percetage : percetage;
        priceChangeText.setText(change+ " (" + percetage +")");
        //价格细节
        StringBuilder priceDetail = new StringBuilder();
        // The four labels and their values are joined by fixed runs of spaces into one line of
        // text.
        priceDetail.append("昨收").append(quotaData.getPreClosePrice()).
        append("       ").append("今开").append(quotaData.getOpenPrice()).
        append("       ").append("最高").append(quotaData.getHighestPrice()).
        append("       ").append("最低").append(quotaData.getLowestPrice());
        priceDetailText.setText(priceDetail.toString());
    }

    /**
     * Called from setProduct with the product's market-open flag, so the close-out control is
     * disabled while the market is closed.
     */
    public void setCloseOutEnable(boolean marketOpen){
        closeOutIcon.setEnabled(marketOpen);
    }

    /**
     * The magnitude goes to incomeText and the sign to profitStatusText, both tinted the same:
     * e.g. -12.5 shows '-' and the formatted 12.5 in green, 8 shows '+' and 8 in red. Any value
     * that DecimalUtils.isPositive rejects takes the green '-' branch.
     */
    public void setProfit(BigDecimal income){
        String inComeString = NumberFormatUtils.format(income.abs());
        if(DecimalUtils.isPositive(income)){
            int red = getResources().getColor(R.color.red_main);
            profitStatusText.setTextColor(red);
            incomeText.setTextColor(red);
            profitStatusText.setText("+");
            incomeText.setText(inComeString);
        }else {
            int green = getResources().getColor(R.color.green_main);
            profitStatusText.setTextColor(green);
            incomeText.setTextColor(green);
            profitStatusText.setText("-");
            incomeText.setText(inComeString);
        }
    }
    /**
     * Stores the product for later rendering and immediately syncs the close-out control's enabled
     * flag; a null product throws here.
     */
    public void setProduct(Product product){
        this.product = product;
        setCloseOutEnable(product.isMarketOpen());
    }
    /**
     * State codes for showState; STATE_ACTIVATE has no case there, so it falls to default like any
     * unknown code and leaves the current visibility untouched.
     */
    public static final int STATE_NOT_LOGIN = 100100;
    public static final int STATE_ACTIVATE = 100200;
    public static final int STATE_HOLDING = 100300;
    public static final int STATE_NO_HOLDING_CASH = 100400;
    public static final int STATE_INTEGRAL = 100500;

    /**
     * Every handled case sets the same six views (not-login, activate, status frame,
     * change-account frame, close-out, trade rule) explicitly, so the result never depends on the
     * state shown before.
     */
    public  void showState(int state){
        switch (state){
            case STATE_NOT_LOGIN:
                Log.e("showHeadView", "showHeadView: 未登录");
                notLoginLayout.setVisibility(VISIBLE);
                activateAccountLayout.setVisibility(GONE);
                statusFrame.setVisibility(GONE);
                changeAccountFrame.setVisibility(GONE);
                closeOutIcon.setVisibility(GONE);
                tradeRuleLayout.setVisibility(GONE);
                break;
            case STATE_HOLDING:
                Log.e("showHeadView", "showHeadView: 持仓");
                notLoginLayout.setVisibility(GONE);
                activateAccountLayout.setVisibility(GONE);
                statusFrame.setVisibility(VISIBLE);
                // The unit placed in the total-profit label comes from the product, 美元 for
                // money-fund products and 积分 otherwise, so setProduct must already have run.
                goldHoldingStatusText.setText(ResourceStrings.getString(getContext(), R.string.position_total_profit,product.isMoneyFund()?"美元":"积分"));
                changeAccountFrame.setVisibility(GONE);
                closeOutIcon.setVisibility(VISIBLE);
                tradeRuleLayout.setVisibility(GONE);
                break;
            case STATE_NO_HOLDING_CASH:
                Log.e("showHeadView", "showHeadView: 未持仓现金");
                notLoginLayout.setVisibility(GONE);
                activateAccountLayout.setVisibility(GONE);
                statusFrame.setVisibility(GONE);
                changeAccountFrame.setVisibility(VISIBLE);
                closeOutIcon.setVisibility(GONE);
                tradeRuleLayout.setVisibility(GONE);
                // The cash case shows the cash account icon and the top-up label; the points case
                // below swaps both.
                changeAccountIcon.setImageResource(R.drawable.goldholding_cainiu_account);
                String fund = getContext().getString(R.string.available_fund_goldhoding) + "（美元）";
                uptoTypeText.setText(R.string.topup_fund_goldhoding);
                // The points state hides the label; cash shows it again.
                uptoTypeText.setVisibility(VISIBLE);
                break;
            case STATE_INTEGRAL:
                Log.e("showHeadView", "showHeadView: 积分");
                notLoginLayout.setVisibility(GONE);
                activateAccountLayout.setVisibility(GONE);
                statusFrame.setVisibility(GONE);
                changeAccountFrame.setVisibility(VISIBLE);
                closeOutIcon.setVisibility(GONE);
                tradeRuleLayout.setVisibility(GONE);

                changeAccountIcon.setImageResource(R.drawable.goldholding_integral);
                uptoTypeText.setText(R.string.change_score_goldhoding);
                uptoTypeText.setVisibility(INVISIBLE);
                break;
            default:
                break;
        }
    }

    public void checkMoneyFund(Number money){
        if (product.isMoneyFund() && UserSession.getInstance().isLoggedIn()){
        }
    }

    @Override
    public void onClick(View v) {
        // Routes by view id to a dispatch method that forwards the clicked view to its listener,
        // if one is set.
        int id = v.getId();
        if (id == R.id.btn_login){
            dispatchLoginClick(v);
        }else if (id == R.id.btn_register){
            dispatchRegisterClick(v);
        }else if (id == R.id.ig_close_out){
            dispatchCloseOutClick(v);
        }else if (id == R.id.tv_income){
            dispatchIncomeClick(v);
        }else if (id == R.id.tv_upto_type){
            dispatchUptoClick(v);
        }
    }

    private void dispatchLoginClick(View v){
        if (loginListener != null){
            loginListener.onLogin(v);
        }
    }

    private void dispatchRegisterClick(View v){
        if (registerListener != null){
            registerListener.onRegister(v);
        }
    }

    private void dispatchIncomeClick(View v){
        if (quotationListener != null){
            quotationListener.onQuotation(v);
        }
    }

    private void dispatchUptoClick(View v){
        if (uptopListener != null){
            uptopListener.onUptop(v);
        }
    }

    private void dispatchCloseOutClick(View v){
        if (closeOutListener != null){
            closeOutListener.onCloseOut(v);
        }
    }

    /**
     * Each setter replaces any earlier listener; passing null switches that callback off.
     */
    public void setOnLoginClickListener(OnLoginClickListener l){
        this.loginListener = l;
    }
    public void setOnRegisterListener(OnRegisterListener l){
        this.registerListener = l;
    }
    public void setOnQuotationListener(OnQuotationListener l){
        this.quotationListener = l;
    }
    public void setOnUptopListener(OnUptopListener l){
        this.uptopListener = l;
    }
    public void setOnCloseOutListener(OnCloseOutListener l){
        this.closeOutListener = l;
    }

    public interface OnLoginClickListener{
        void onLogin(View v);
    }
    public interface OnRegisterListener{
        void onRegister(View v);
    }
    public interface OnQuotationListener{
        void onQuotation(View v);
    }
    public interface OnUptopListener{
        void onUptop(View v);
    }
    public interface OnCloseOutListener{
        void onCloseOut(View v);
    }
}
