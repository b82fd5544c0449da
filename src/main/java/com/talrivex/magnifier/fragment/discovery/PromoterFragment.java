/*
 * Shows the promoter's commission summary. Each time the fragment resumes, it requests promotion
 * details with the session token. On success it fills the amount and count labels and the level
 * icon, and it turns the withdraw button on or off. The withdrawable amount is kept in a field so
 * the withdraw click can pass it to the withdrawal screen. Other clicks open the registered-users
 * and commission screens. The button must be looked up before listeners are attached, because the
 * listener setup reads the field.
 */
package com.talrivex.magnifier.fragment.discovery;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.promoter.RegisteredUsersPromotionActivity;
import com.talrivex.magnifier.activity.promoter.WaterCommissionActivity;
import com.talrivex.magnifier.activity.promoter.WithdrawalCommissionActivity;
import com.talrivex.magnifier.fragment.BaseFragment;
import com.talrivex.magnifier.model.newmodel.PromoterDetailModel;
import com.talrivex.magnifier.model.newmodel.Response;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Locale;

import unnamed.ApiUrls;
import unnamed.DateUtils;
import unnamed.HttpCallbacks;
import unnamed.LoadingErrorHandler;
import unnamed.NumberFormatUtils;
import unnamed.RequestBuilder;
import unnamed.ToastUtils;
import unnamed.UserSession;

public class PromoterFragment extends BaseFragment implements View.OnClickListener {

    private Button withdrawButton;
    /**
     * Built once in onViewCreated and reused for each refresh; it is handed to
     * DateUtils.formatDayTime together with the "日" suffix.
     */
    private SimpleDateFormat updateTimeFormat;
    /**
     * Stays null until the first successful load, which is why the withdraw click checks it before
     * starting the withdrawal screen.
     */
    private BigDecimal withdrawableCommission;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_promoter, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findWithdrawButton();
        setClickListeners();
        updateTimeFormat = new SimpleDateFormat("HH时mm分", Locale.CHINA);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so returning from a withdrawal or another screen shows fresh
        // figures.
        loadPromoterData();
    }

    private void loadPromoterData() {
        // A request started while the fragment is detached would have no host to show progress or
        // results in, so it is skipped.
        if (getActivity() == null) {
            return;
        }
        // The progress indicator is hidden in both the response callback and the error handler, so
        // it never stays up after either outcome.
        showProgress();
        RequestBuilder requestBuilder = new RequestBuilder();
        requestBuilder.url(ApiUrls.buildUrl(ApiUrls.DeprecatedApiPaths.PROMOTION_DETAIL_PATH))
                .param("token", UserSession.getInstance().getToken())
                .type(new TypeToken<Response<PromoterDetailModel>>(){}.getType())
                .callback(new HttpCallbacks.ResponseCallback<Response<PromoterDetailModel>>() {
                    @Override
                    public void onResponse(Response<PromoterDetailModel> response) {
                        hideProgress();
                        // A successful response with null data leaves the screen as it was; a
                        // failed one only shows the server's message.
                        if (response.isSuccess()) {
                            PromoterDetailModel detailModel = response.getData();
                            if (detailModel != null) {
                                showPromoterDetail(detailModel);
                            }
                        } else {
                            ToastUtils.show(response.getMsg());
                        }
                    }
                })
                .errorHandler(new LoadingErrorHandler(){
                    @Override
                    public void onError(VolleyError error) {
                        // The default LoadingErrorHandler handling runs first; the progress
                        // indicator is then dismissed here.
                        super.onError(error);
                        hideProgress();
                    }
                })
                .build()
                .send(getFragmentName());
    }

    private void showPromoterDetail(PromoterDetailModel detailModel) {
        // The response can arrive after the view has been destroyed, and in that case there is
        // nothing to update.
        if (getView() == null) {
            return;
        }
        TextView commissionTextView = (TextView) getView().findViewById(R.id.tv_commission);//可提取佣金
        TextView accumulatedCommissionTextView = (TextView) getView().findViewById(R.id.tv_accumulated_commission);//累计佣金
        TextView updateTimeTextView = (TextView) getView().findViewById(R.id.tv_update_time);//更新时间
        TextView registeredUsersTextView = (TextView) getView().findViewById(R.id.tv_registered_users);
        TextView cumulativeTransactionUsersTextView = (TextView) getView().findViewById(R.id.tv_cumulative_transaction_users_sum);//累计交易用户总数
        TextView numberOfLotsTradedTextView = (TextView) getView().findViewById(R.id.tv_number_of_lots_traded_sum);//累计交易总手数
        ImageView promoteLevelImageView = (ImageView) getView().findViewById(R.id.iv_promote_level);//推广等级
        showPromoteLevelIcon(promoteLevelImageView, detailModel.getPromoteLevel());
        commissionTextView.setText(NumberFormatUtils.format(new BigDecimal(detailModel.getCommissionsCurDraw())));
        // Kept in the field so that onClick forwards the same amount that is shown on screen.
        withdrawableCommission = new BigDecimal(detailModel.getCommissionsCurDraw());
        commissionTextView.setText(NumberFormatUtils.format(withdrawableCommission));

        // Withdrawal is offered only when canDraw is 0 and the amount is strictly above 100. For
        // example, canDraw 0 with 100.00 disables the button, canDraw 0 with 100.01 enables it,
        // and canDraw 1 disables it at any amount.
        if (detailModel.getCanDraw().intValue() == 0) {
            if (withdrawableCommission.doubleValue() > 100) {
                withdrawButton.setEnabled(true);
            } else {
                withdrawButton.setEnabled(false);
            }
        } else {
            withdrawButton.setEnabled(false);
        }
        accumulatedCommissionTextView.setText("￥" + NumberFormatUtils.format(new BigDecimal(detailModel.getCommissionTotal())));

        // When the timestamp is null or empty, INVISIBLE hides the label but keeps its layout
        // space, so the surrounding views do not shift.
        if (!TextUtils.isEmpty(detailModel.getLastModifyTime())) {
            updateTimeTextView.setVisibility(View.VISIBLE);
            updateTimeTextView.setText("统计更新时间 " + DateUtils.formatDayTime(detailModel.getLastModifyTime(),
                    updateTimeFormat, "日"));
        } else {
            updateTimeTextView.setVisibility(View.INVISIBLE);
        }
        // Appending "" makes setText take the CharSequence overload; a bare int would be read as a
        // string resource id.
        registeredUsersTextView.setText(detailModel.getRegistCount() + "");
        cumulativeTransactionUsersTextView.setText(detailModel.getConsumerCount() + "");
        numberOfLotsTradedTextView.setText(detailModel.getConsumerHandSum() + "");
    }

    /**
     * Levels 1 to 5 each have their own icon, and any other value gets the generic icon.
     * promoteLevel must not be null, because switching on an Integer unboxes it.
     */
    private void showPromoteLevelIcon(ImageView imageView, Integer promoteLevel) {
        switch (promoteLevel) {
            case 1:
                imageView.setImageResource(R.drawable.promoter_lv1);
                break;
            case 2:
                imageView.setImageResource(R.drawable.promoter_lv2);
                break;
            case 3:
                imageView.setImageResource(R.drawable.promoter_lv3);
                break;
            case 4:
                imageView.setImageResource(R.drawable.promoter_lv4);
                break;
            case 5:
                imageView.setImageResource(R.drawable.promoter_lv5);
                break;
            default:
                imageView.setImageResource(R.drawable.promoter_lv);
                break;
        }
    }

    /**
     * Relies on findWithdrawButton having run first and on getView() being non-null, which holds
     * when both are called from onViewCreated.
     */
    private void setClickListeners() {
        withdrawButton.setOnClickListener(this);
        getView().findViewById(R.id.layout_official_website).setOnClickListener(this);
        getView().findViewById(R.id.relayout_registered_user).setOnClickListener(this);
        getView().findViewById(R.id.layout_withdrawal_commission).setOnClickListener(this);
    }

    private void findWithdrawButton() {
        // Called from onViewCreated, where getView() already returns the layout inflated in
        // onCreateView.
        withdrawButton = (Button) getView().findViewById(R.id.btn_transfers);
    }

    @Override
    public void onClick(View view) {
        // All four registered views share this listener, so the target is chosen by view id.
        int viewId = view.getId();
        if (viewId == R.id.btn_transfers) {
            // The amount travels as a double extra; a click made before any data has loaded is
            // ignored.
            if (getActivity() != null && withdrawableCommission != null) {
                Intent intent = new Intent(getActivity(), WithdrawalCommissionActivity.class);
                intent.putExtra(WithdrawalCommissionActivity.EXTRA_WITHDRAWAL_COMMISSION,
                        withdrawableCommission.doubleValue());
                startActivity(intent);
            }
        } else if (viewId == R.id.layout_official_website) {// 官网：暂无操作

        } else if (viewId == R.id.relayout_registered_user) {
            if (getActivity() != null) {
                startActivity(new Intent(getActivity(), RegisteredUsersPromotionActivity.class));
            }
        } else if (viewId == R.id.layout_withdrawal_commission) {
            if (getActivity() != null) {
                startActivity(new Intent(getActivity(), WaterCommissionActivity.class));
            }
        }
    }
}
