/*
 * Shows the signed-in user's profile header and account summary rows, and sends taps on them to
 * other screens. onCreate selects this fragment's tab and registers an unread-message receiver,
 * which onDestroy unregisters. onCreateView binds the views and draws the avatar. Each onResume,
 * and each switch to the tab at tabIndex, rereads the nickname and signature from UserSession and
 * requests the home-page account list. That request's callback fills the score and cash rows and
 * stores the cash account's page in accountUrl. A later tap on the account row reads accountUrl,
 * so where it leads depends on the last successful response.
 */
package com.talrivex.magnifier.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.activity.MsgCenterActivity;
import com.talrivex.magnifier.activity.account.AccOpenActivity;
import com.talrivex.magnifier.activity.account.profile.ProfileActivity;
import com.talrivex.magnifier.activity.trade.ScoreDetailActivity;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.account.AccountInfoListModel;
import com.talrivex.magnifier.view.CircleImageView;
import com.sjkj.yygj.R;
import com.sobot.chat.SobotApi;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.ApiUrls;
import unnamed.HttpCallbacks;
import unnamed.LoadingErrorHandler;
import unnamed.NumberFormatUtils;
import unnamed.RequestBuilder;
import unnamed.UserSession;

public class AccountFragmentNew extends BaseMainFragment {
    @BindView(R.id.iv_head_picture)
    CircleImageView mHeadPicture;
    @BindView(R.id.tv_signature)
    TextView mUserSignature;
    @BindView(R.id.tv_nickname)
    TextView mNickName;
    @BindView(R.id.rl_simulated_practice)
    RelativeLayout mSimulatedPractice;
    @BindView(R.id.rl_account)
    RelativeLayout mAccount;
    @BindView(R.id.rl_kefu)
    RelativeLayout mKefu;
    @BindView(R.id.rl_tuiguang)
    RelativeLayout mTuiGuang;
    @BindView(R.id.rl_msg_ceter)
    RelativeLayout mMsgCenter;
    @BindView(R.id.tv_simulated_practice)
    TextView mTvSimulatedPractice;
    @BindView(R.id.tv_account)
    TextView mTvAccount;

    @BindView(R.id.symbol_account)
    TextView mSymbolAccount;

    @BindView(R.id.tv_account_status)
    TextView tvAccountStatus;

    @BindView(R.id.ll_account)
    RelativeLayout linearLayoutAccount;
    /**
     * Page path for the account row. It is replaced by the URL of the cash entry in each
     * successful home-page response and keeps this initial value until one arrives.
     */
    private String accountUrl = "empty";
    /**
     * Tab position this fragment answers to. Because it is static, every instance shares it.
     */
    private static int tabIndex = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openTab(tabIndex);
        // Registers the receiver with the host activity, so an activity must be attached here.
        // onDestroy undoes this.
        initUnreadReceiver();

    }

    @Override
    public void onTabChanged(int index) {
        // Switches to other tabs are ignored. Only this tab refreshes, doing what onResume does
        // except redrawing the avatar.
        if (index == tabIndex)
        {
            refreshUserInfo();
            loadUserHomePage();
            stream.delay(300, TimeUnit.MILLISECONDS).subscribe(new Observer() {
                @Override
                public void onSubscribe(@NonNull Disposable d) {

                }

                @Override
                public void onNext(@NonNull Object o) {

                }

                @Override
                public void onError(@NonNull Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_account_new, container, false);
        // Binding must come before refreshHeadPicture, which writes to mHeadPicture. Before
        // binding, that field is still null.
        ButterKnife.bind(this, rootView);
        refreshHeadPicture();
        onViewClick(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume rereads the session and fetches the list again, so changes made on the
        // profile or account-opening screens show on return.
        refreshUserInfo();
        loadUserHomePage();
        refreshHeadPicture();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @OnClick({R.id.iv_head_picture, R.id.tv_nickname, R.id.rl_simulated_practice, R.id.rl_account, R.id.rl_tuiguang, R.id.rl_kefu, R.id.rl_msg_ceter, R.id.tv_signature,R.id.ll_account})
    void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.rl_simulated_practice:
                ScoreDetailActivity.start(getActivity());
                break;
            case R.id.rl_account:
                // An opened account goes to the account web page built from accountUrl. Otherwise
                // account opening starts with REQUEST_CODE_OPEN_ACCOUNT.
                if (UserSession.getInstance().isAccountOpened()) {
                    WebActivity.openAccountHome(getActivity(), ApiUrls.buildUrl(accountUrl));
                } else {
                    AccOpenActivity.startForResult(getActivity(), REQUEST_CODE_OPEN_ACCOUNT);
                }
                break;

            case R.id.rl_tuiguang:
                // The promotion page opens only with an opened account. Otherwise
                // ensureAccountOpened has already shown the activation dialog.
                if (ensureAccountOpened()) {
                    WebActivity.openPromote(getActivity());
                }
                break;
            case R.id.rl_kefu:
                openCustomerService();
                break;
            case R.id.rl_msg_ceter:
                MsgCenterActivity.start(getActivity());
                break;

            // These four header views share one case, and each opens the profile screen.
            case R.id.iv_head_picture:
            case R.id.tv_nickname:
            case R.id.tv_signature:
            case R.id.ll_account:
                ProfileActivity.start(getActivity());
                break;
        }
    }

    /**
     * Returns true when the session reports an opened account. On false it has already shown the
     * activation dialog, so callers only need to skip their action.
     */
    private boolean ensureAccountOpened() {
        boolean isOpened;
        if (UserSession.getInstance().isAccountOpened()) {
            isOpened = true;
        } else {
            showActivateAccountDialog();
            isOpened = false;
        }
        return isOpened;
    }

    /**
     * 刷新用户昵称和签名
     */
    private void refreshUserInfo() {
        UserSession data = UserSession.getInstance();
        mNickName.setText(data.getNickName());
        // A null or empty signature shows the edit-prompt string instead.
        if (TextUtils.isEmpty(data.getSignature())) {
            mUserSignature.setText(R.string.edit_signature);
        } else {
            String signature = data.getSignature();
            // A signature of exactly 15 characters shows whole. A 20-character one becomes 15
            // characters plus "...", 18 in all.
            if (signature.length() > 15) {
                signature = signature.substring(0, 15) + "...";
            }
            mUserSignature.setText(signature);
        }
    }

    /**
     * Does nothing when logged out, and the view keeps whatever image it already holds.
     */
    public void refreshHeadPicture() {
        if (isUserLoggedIn()) {
            // if head picture is not empty, show in view
            if (!TextUtils.isEmpty(UserSession.getInstance().getAvatarUrl())) {
                mHeadPicture.setBorderColor(getResources().getColor(R.color.app_main_white));
                mHeadPicture.setBorderWidth(5);
                // With no disk cache and the memory cache skipped, each call fetches the avatar
                // from its URL, so a new image behind the same URL is shown.
                Glide.with(this)
                        .load(UserSession.getInstance().getAvatarUrl())
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(mHeadPicture);
            } else {
                // The default portrait drops the border; only a loaded avatar gets the five-pixel
                // white border.
                mHeadPicture.setImageResource(R.drawable.ic_portrait_deafult);
                mHeadPicture.setBorderWidth(0);
            }
        }
    }

    /**
     * 首页数据
     */
    private void loadUserHomePage() {
        // Logged-out users send no request, so the rows keep their current contents.
        if (isUserLoggedIn()) {
            new RequestBuilder()
                    .url(ApiUrls.buildUrl("/lt-interface/api/user/getUserHomePage"))
                    .param("token", UserSession.getInstance().getToken())
                    .type(new TypeToken<ListResponse<AccountInfoListModel>>() {
                    }.getType())
                    .callback(new HttpCallbacks.ResponseCallback<ListResponse<AccountInfoListModel>>() {
                        @Override
                        public void onResponse(ListResponse<AccountInfoListModel> response) {
                            // A failed or empty response leaves the rows and accountUrl unchanged.
                            if (response.isSuccess() && response.hasData()) {
                                applyAccountInfo(response.getData());
                            }
                        }

                    })
                    .errorHandler(new LoadingErrorHandler())
                    .build()
                    .send(getFragmentName());
        }
    }


    /**
     * First hides the cash amount and shows the status text, then walks the list. A score entry
     * fills the practice row. A cash entry shows its amount with a dollar sign, hides the status
     * text and records its URL. Example: with [score 100, cash 50], the practice row shows the
     * formatted 100, the account row shows "$" plus the formatted 50, and accountUrl takes the
     * cash entry's URL. With no cash entry, the status text stays. If there are several cash
     * entries, the last one wins.
     */
    private void applyAccountInfo(List<AccountInfoListModel> list) {
        // The list goes into UserSession only after addAccOpenItemNoCash has processed it, so the
        // session and the loop below see the same list.
        AccountInfoListModel.addAccOpenItemNoCash(list);
        UserSession.getInstance().setAccountList(list);
        mTvAccount.setVisibility(View.GONE);
        mSymbolAccount.setVisibility(View.GONE);
        tvAccountStatus.setVisibility(View.VISIBLE);
        //最终资金列表
        for (int i = 0; i < list.size(); i++) {
            //模拟积分
            if (list.get(i).isScoreAcc()) {
                // The score amount goes in the simulated practice row.
                mTvSimulatedPractice.setText(NumberFormatUtils.format(list.get(i).getAmt()));
            }
            //账户
            else if (list.get(i).isCashAcc()) {
                mTvAccount.setVisibility(View.VISIBLE);
                mSymbolAccount.setVisibility(View.VISIBLE);
                tvAccountStatus.setVisibility(View.GONE);
                mTvAccount.setText("$" + NumberFormatUtils.format(list.get(i).getAmt()));
                accountUrl = list.get(i).getUrl();
            }
        }
    }

    /**
     * open customizeService(SoBot)
     */
    private void openCustomerService() {
        // Starts the chat with user information that UserSession builds for the current activity.
        SobotApi.startSobotChat(getActivity(), UserSession.getInstance().getChatInformation(getActivity()));
        SobotApi.hideHistoryMsg(getActivity(),24*60);
    }


    //Unread message
    private BroadcastReceiver unreadReceiver;


    /**
     * Static, so any context can attach a receiver for the "sobot_unreadCountBrocast" action.
     * Broadcasts reach the receiver only while it is registered.
     */
    public static void registerUnreadReceiver(Context context, BroadcastReceiver receiver) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("sobot_unreadCountBrocast");
        context.registerReceiver(receiver, intentFilter);
    }


    /**
     * Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered on it, so each call must pair with one earlier registerUnreadReceiver on the same
     * context.
     */
    public static void unregisterUnreadReceiver(Context context, BroadcastReceiver receiver) {
        context.unregisterReceiver(receiver);
    }

    private void initUnreadReceiver() {
        // The receiver is kept in a field because unregistering needs the same instance.
        unreadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            }

        };
        registerUnreadReceiver(getActivity(), unreadReceiver);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterUnreadReceiver(getActivity(), unreadReceiver);
    }

}
