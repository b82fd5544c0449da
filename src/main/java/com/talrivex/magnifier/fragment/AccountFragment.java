package com.talrivex.magnifier.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.activity.account.AccOpenActivity;
import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.activity.account.profile.ProfileActivity;
import com.talrivex.magnifier.activity.simulation.NewSimulationPracticeActivity;
import com.talrivex.magnifier.activity.trade.ScoreDetailActivity;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.model.account.Advertisement;
import com.talrivex.magnifier.model.account.SysNotice;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.account.AccountInfoListModel;
import com.talrivex.magnifier.model.newmodel.finance.UserFinances;
import com.talrivex.magnifier.view.AccountScrollView;
import com.talrivex.magnifier.view.BannerPagerIndicator;
import com.talrivex.magnifier.view.CircleImageView;
import com.talrivex.magnifier.view.RoundCornerImageView;
import com.talrivex.magnifier.widget.SysNoticeView;
import com.sjkj.yygj.R;
import com.sobot.chat.SobotApi;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.AccountListAdapter;
import unnamed.ApiUrls;
import unnamed.HttpCallbacks;
import unnamed.ListUtils;
import unnamed.ListViewUtils;
import unnamed.LoadingErrorHandler;
import unnamed.LocalPreferences;
import unnamed.Logger;
import unnamed.PageTracker;
import unnamed.RequestBuilder;
import unnamed.TextRequest;
import unnamed.UserSession;

public class AccountFragment extends BaseMainFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    public static final int REQUEST_CODE_ACC_OPEN = 0x385;

    @BindView(R.id.pager_ads)
    ConvenientBanner mBannerPager;
    @BindView(R.id.pager_indicator)
    BannerPagerIndicator mIndicator;
    @BindView(R.id.iv_head_picture)
    CircleImageView mHeadPicture;
    @BindView(R.id.tv_nickname)
    TextView mNickName;
    @BindView(R.id.tv_signature)
    TextView mUserSignature;
    @BindView(R.id.iv_ad)
    View ivAd;//公告图标
    @BindView(R.id.sv_account)
    AccountScrollView mScrollView;
    @BindView(R.id.fl_account)
    View mLayoutAccount;
    @BindView(R.id.listView)
    ListView mListView;
    @BindView(R.id.recycler_news)
    RecyclerView mRecyclerNews;
    @BindView(R.id.platform_notice_parent)
    LinearLayout mLayNotices;
    @BindView(R.id.account_check)
    TextView accountCheck;

    @BindView(R.id.tv_un_read)
    CircleImageView tvUnread;

    @BindView(R.id.platform_notice)
    View mViewNotices;
    @BindView(R.id.layout_ads)
    View mViewAds;
    @BindView(R.id.divider_notice)
    View mDividerNotice;

    private AccountListAdapter mAdapter;
    private List<AccountInfoListModel> accountModels;
    private Handler handler = new Handler();
    private boolean firstRun = true;

    private MainActivity mainActivity;

    private BroadcastReceiver unreadReceiver;

    public static void registerUnreadReceiver(Context context, BroadcastReceiver receiver) {
        IntentFilter unreadIntentFilter = new IntentFilter();
        // The action string must match the broadcast action exactly as spelled, including
        // "Brocast", or no unread counts arrive.
        unreadIntentFilter.addAction("sobot_unreadCountBrocast");
        context.registerReceiver(receiver, unreadIntentFilter);
    }

    public static void unregisterUnreadReceiver(Context context, BroadcastReceiver receiver) {
        // Throws IllegalArgumentException if the receiver was never registered on this context.
        // Registration in onCreate and removal in onDestroy must stay paired.
        context.unregisterReceiver(receiver);
    }

    /**
     * Tab id of this fragment. onCreate opens it, and onTabChanged reacts only to this value.
     */
    private static int tabIndex = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerUnreadListener();
    }

    @Override
    public void onTabChanged(int tabType) {
        if (tabType == tabIndex) {
            refreshUserInfo();
            loadUserHomePage();
            // refreshAll runs 300 ms after the user info and account list requests start. Errors
            // from the delayed stream are ignored.
            stream.delay(300, TimeUnit.MILLISECONDS).subscribe(new Observer() {
                @Override
                public void onSubscribe(@NonNull Disposable d) {
                }

                @Override
                public void onNext(@NonNull Object o) {
                    refreshAll();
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
        mainActivity = (MainActivity) getActivity();

        View root = inflater.inflate(R.layout.fragment_account, container, false);
        ButterKnife.bind(this, root);

        initViews(root);
        // Registered once the views exist: MainActivity answers at once when tab 3 is current.
        openTab(tabIndex);
        // The host activity must be a MainActivity, or this cast throws ClassCastException. Pop-up
        // ads are handed to it later.
        return root;
    }

    private AccountScrollView.OnAccountScrollViewListener scrollListener = new AccountScrollView.OnAccountScrollViewListener() {

        // The shortcut to the accounts shows only while the account section is out of view.
        // Tapping it scrolls back to that section.
        @Override
        public void onAccountShown() {
            accountCheck.setVisibility(View.GONE);
        }

        @Override
        public void onAccountHidden() {
            accountCheck.setVisibility(View.VISIBLE);
        }

    };

    private void initViews(View root) {

        root.findViewById(R.id.simulated_practice).setOnClickListener(this);
        root.findViewById(R.id.promotion_share_found_item).setOnClickListener(this);
        root.findViewById(R.id.trade_remind).setOnClickListener(this);
        root.findViewById(R.id.iv_customer_service).setOnClickListener(this);

        mScrollView.setOnAccountScrollViewListener(scrollListener);

        ivAd.setOnClickListener(this);
        accountCheck.setOnClickListener(this);
        mNickName.setOnClickListener(this);
        mHeadPicture.setOnClickListener(this);
        mUserSignature.setOnClickListener(this);

        // The ad icon, banners and notices start hidden until their requests return data.
        setAdVisible(false);
        mViewAds.setVisibility(View.GONE);
        mViewNotices.setVisibility(View.GONE);
        // Starts as an empty list shared with the adapter, until showAccountList replaces it.
        accountModels = new LinkedList<>();
        mListView.setAdapter(mAdapter = new AccountListAdapter(this, accountModels));
        mListView.setOnItemClickListener(this);

        mRecyclerNews.setLayoutManager(new LinearLayoutManager(getContext()));

        loadHeadPicture();
    }

    @Override
    public void onResume() {
        super.onResume();
        mBannerPager.startTurning(3000);
        // Hidden when logged out. loadUserHomePage runs only when logged in, so only then can the
        // section be shown again.
        updateAccountVisibility();
        refreshUserInfo();
        loadUserHomePage();
        refreshAll();
    }

    @Override
    public void onPause() {
        mBannerPager.stopTurning();
        super.onPause();
    }

    public void loadHeadPicture() {
        // When logged out, the picture is left as it is.
        if (isUserLoggedIn()) {
            if (!TextUtils.isEmpty(UserSession.getInstance().getAvatarUrl())) {
                mHeadPicture.setBorderColor(getResources().getColor(R.color.app_main_white));
                mHeadPicture.setBorderWidth(5);
                // Glide skips both the disk and memory caches, so every call fetches the avatar
                // again.
                Glide.with(this).load(UserSession.getInstance().getAvatarUrl())
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(mHeadPicture);
            } else {
                mHeadPicture.setImageResource(R.drawable.ic_portrait_deafult);
                mHeadPicture.setBorderWidth(0);
            }
        }
    }

    private void refreshUserInfo() {
        UserSession userSession = UserSession.getInstance();
        mNickName.setText(userSession.getNickName());
        if (TextUtils.isEmpty(userSession.getSignature())) {
            mUserSignature.setText(R.string.edit_signature);
        } else {
            String signature = userSession.getSignature();
            // Signatures of more than 15 characters are cut to 15 and get "..." added. A
            // 20-character signature shows as 18 characters; one of exactly 15 shows whole.
            if (signature.length() > 15) {
                signature = signature.substring(0, 15) + "...";
            }
            mUserSignature.setText(signature);
        }
    }

    private void updateAccountVisibility() {
        if (isUserLoggedIn()) {
            mLayoutAccount.setVisibility(View.VISIBLE);
        } else {
            mLayoutAccount.setVisibility(View.GONE);
        }
    }

    private void loadUserHomePage() {
        if (isUserLoggedIn()) {
            new RequestBuilder()
                    .url(ApiUrls.buildUrl("/lt-interface/api/user/getUserHomePage"))
                    .param("token", UserSession.getInstance().getToken())
                    .type(new TypeToken<ListResponse<AccountInfoListModel>>() {
                    }.getType())
                    .callback(new HttpCallbacks.ResponseCallback<ListResponse<AccountInfoListModel>>() {
                        @Override
                        public void onResponse(ListResponse<AccountInfoListModel> listResponse) {
                            if (listResponse.isSuccess() && listResponse.hasData()) {
                                showAccountList(listResponse.getData());
                                // Auto-scroll runs only after a successful, non-empty account
                                // list.
                                autoScrollToAccount();
                            }
                        }
                    })
                    .errorHandler(new LoadingErrorHandler())
                    .build().send(getFragmentName());
        }
    }

    private void showAccountList(List<AccountInfoListModel> models) {
        // An empty result hides the account block, but the list is still sorted and the
        // open-account item still added below.
        if (ListUtils.isNotEmpty(models)) {
            mLayoutAccount.setVisibility(View.VISIBLE);
        } else {
            mLayoutAccount.setVisibility(View.GONE);
        }

        // Rows are sorted by service code before the open-account item is added, so that item is
        // not part of the sort. This sorts the caller's list in place.
        Collections.sort(models, new Comparator<AccountInfoListModel>() {
            @Override
            public int compare(AccountInfoListModel lhs, AccountInfoListModel rhs) {
                return lhs.getServiceCode().compareTo(rhs.getServiceCode());
            }
        });
        AccountInfoListModel.addAccOpenItemNoCash(models);
        // The same list is shared with the adapter and UserSession, so later changes to it are
        // seen by both.
        accountModels = models;
        UserSession.getInstance().setAccountList(accountModels);
        mAdapter.setModels(accountModels);

        // Sizes the ListView to all its rows, since it sits inside the account scroll view.
        ListViewUtils.setHeightByChildren(mListView);
    }

    private void setAdVisible(boolean isVisible) {
        ivAd.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private void loadNotices() {
        new RequestBuilder().url(ApiUrls.buildUrl("/lt-interface/api/sys/getSysNotice"))
                .param("token", UserSession.getInstance().getToken())
                .type(new TypeToken<ListResponse<SysNotice>>() {

                }.getType())
                .callback(new HttpCallbacks.ResponseCallback<ListResponse<SysNotice>>() {
                    @Override
                    public void onResponse(ListResponse<SysNotice> sysNotice) {
                        showNotices(sysNotice.getData());
                    }
                })
                .errorHandler(new LoadingErrorHandler())
                .build().send(getFragmentName());
    }

    private void loadBanners() {
        new RequestBuilder().url(ApiUrls.buildUrl("/lt-interface/api/advertise/getAdvertistment"))
                .param("token", UserSession.getInstance().getToken())
                .param("adverType", 2)
                .type(new TypeToken<ListResponse<Advertisement>>() {

                }.getType())
                .callback(new HttpCallbacks.ResponseCallback<ListResponse<Advertisement>>() {
                    @Override
                    public void onResponse(ListResponse<Advertisement> advertisements) {
                        showBanner(advertisements.getData());
                    }
                })
                .errorHandler(new LoadingErrorHandler())
                .build().send(getFragmentName());
    }

    private void loadPopupAd() {
        new RequestBuilder().url(ApiUrls.buildUrl("/lt-interface/api/advertise/getAdvertistment"))
                .param("token", UserSession.getInstance().getToken())
                .param("adverType", 1)
                .type(new TypeToken<ListResponse<Advertisement>>() {
                }.getType())
                .callback(new HttpCallbacks.ResponseCallback<ListResponse<Advertisement>>() {
                    @Override
                    public void onResponse(ListResponse<Advertisement> advertisements) {
                        handlePopupAd(advertisements.getData());
                    }
                })
                .errorHandler(new LoadingErrorHandler())
                .build().send(getFragmentName());
    }

    private List<Advertisement> advertisements;

    private void handlePopupAd(List<Advertisement> advertisements) {
        // Kept for the ad icon click, which reopens the dialog only when this list is non-empty.
        this.advertisements = advertisements;
        if (ListUtils.isNotEmpty(advertisements)) {
            setAdVisible(true);
            mainActivity.setAdvertisements(advertisements);
            // The dialog opens by itself only when preferences allow these ad ids. The ad icon
            // stays visible either way.
            if (LocalPreferences.getInstance().shouldShowAdvertisements(Advertisement.getIds(advertisements))) {
                mainActivity.showAdvertisementDialog(advertisements);
            }
        } else {
            setAdVisible(false);
        }
    }

    private boolean hasAds = false;

    /**
     * hasAds keeps the last banner result. showNotices reads it to show the notice divider only
     * when there are notices and no banner.
     */
    private void showBanner(List<Advertisement> advertisements) {
        if (ListUtils.isNotEmpty(advertisements)) {
            hasAds = true;
            mDividerNotice.setVisibility(View.GONE);
            mViewAds.setVisibility(View.VISIBLE);
            mBannerPager.setPages(new CBViewHolderCreator() {
                @Override
                public Holder createHolder() {
                    return new AdBannerHolder();
                }
            }, advertisements).setCanLoop(true);
            // Banners rotate every 3000 ms, the same interval set again in onResume.
            mBannerPager.startTurning(3000);
            mIndicator.setCount(advertisements.size());
            mIndicator.setViewPager(mBannerPager.getViewPager());
        } else {
            hasAds = false;
            mViewAds.setVisibility(View.GONE);
            // The divider goes with the notices, so it stays hidden while there are none.
            mDividerNotice.setVisibility(mViewNotices.getVisibility());
        }
    }

    /**
     * Old notice views are removed first, so repeated loads do not stack duplicates.
     */
    private void showNotices(List<SysNotice> sysNotices) {
        mLayNotices.removeAllViews();
        if (ListUtils.isEmpty(sysNotices)) {
            mDividerNotice.setVisibility(View.GONE);
            mViewNotices.setVisibility(View.GONE);
        } else {
            if (hasAds) {
                mDividerNotice.setVisibility(View.GONE);
            } else {
                mDividerNotice.setVisibility(View.VISIBLE);
            }
            mViewNotices.setVisibility(View.VISIBLE);
            for (SysNotice sysNotice : sysNotices) {
                SysNoticeView notice = new SysNoticeView(getContext());
                notice.setSysNoticeData(sysNotice);
                mLayNotices.addView(notice);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_head_picture:
            case R.id.tv_nickname:
            case R.id.tv_signature:
                if (!isUserLoggedIn()) {
                    LoginActivity.start(getActivity());
                    break;
                }
                ProfileActivity.start(getActivity());
                break;
            case R.id.iv_ad:
                if(ListUtils.isNotEmpty(advertisements)) {
                    mainActivity.showAdvertisementDialog(advertisements);
                }
                break;
            case R.id.iv_customer_service:
                startCustomerService();
                break;
            case R.id.simulated_practice:
                NewSimulationPracticeActivity.start(getActivity());//模拟实战
                break;
            case R.id.promotion_share_found_item:
                // checkAccountOpened shows the activation dialog when the account is not opened.
                if (checkAccountOpened()) {
                    WebActivity.openPromote(getActivity());//分享有奖
                }
                break;
            case R.id.trade_remind:
                if (checkAccountOpened()) {
                    WebActivity.openTaskCenter(getActivity());//任务中心
                }
                break;
            case R.id.account_check:
                mScrollView.scrollToAccount();
                break;
            default:
                break;
        }
    }

    private void startCustomerService() {
        SobotApi.startSobotChat(getActivity(), UserSession.getInstance().getChatInformation(getActivity()));
        // The unread badge is hidden on opening chat. The receiver shows it again when a later
        // count is above zero.
        tvUnread.setVisibility(View.INVISIBLE);
        // 24 * 60 = 1440 is passed as the value for hiding chat history.
        SobotApi.hideHistoryMsg(getActivity(), 24 * 60);
    }

    private void registerUnreadListener() {
        unreadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent _intent) {
                // A broadcast without this extra counts as 0 and hides the badge.
                int total = _intent.getIntExtra("noReadCount", 0); // 0表示没有未读消息了
                if (total > 0) {
                    tvUnread.setVisibility(View.VISIBLE);
                } else {
                    tvUnread.setVisibility(View.INVISIBLE);
                }
            }
        };
        registerUnreadReceiver(getActivity(), unreadReceiver);
    }

    private boolean checkAccountOpened() {
        if (UserSession.getInstance().isAccountOpened()) {
            return true;
        } else {
            showActivateAccountDialog();
            return false;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AccountInfoListModel model = (AccountInfoListModel) parent.getItemAtPosition(position);
        Logger.debug("Account OnItemClick --->>> " + model.toString());
        // The open-account item is checked first, then the score account. Any other row opens its
        // own URL, built through ApiUrls.
        if (model.isAccOpenAcc()) {
            AccOpenActivity.startForResult(getActivity(), REQUEST_CODE_ACC_OPEN);
        } else if (model.isScoreAcc()) {
            ScoreDetailActivity.start(getActivity());
        } else {
            WebActivity.openAccountHome(getActivity(),
                    ApiUrls.buildUrl(model.getUrl()));
        }
    }

    private void loadFlashNews() {
        TextRequest request = new TextRequest(
                "https://m.jin10.com/flash?maxId=0&count=10",
                new HttpCallbacks.ResponseCallback<String>() {
                    @Override
                    public void onResponse(String news) {
                        Logger.debug("jin10 --->>> \n " + news);
                    }
                },
                new LoadingErrorHandler()
        );
        PageTracker.add(request, getFragmentName());
    }

    private void loadUserAmount() {
        if (isUserLoggedIn()) {
            new RequestBuilder()
                    .url(ApiUrls.buildUrl("/lt-interface/api/user/getUserAmt"))
                    .param("token", UserSession.getInstance().getToken())
                    .type(new TypeToken<Response<UserFinances>>() {
                    }.getType())
                    .callback(new HttpCallbacks.ResponseCallback<Response<UserFinances>>() {
                        @Override
                        public void onResponse(Response<UserFinances> response) {
                            // Finances are stored only on success with data, so a failed call
                            // keeps the previous values.
                            if (response.isSuccess() && response.hasData()) {
                                UserSession.getInstance().setUserFinances(response.getData());
                            }
                        }
                    })
                    .errorHandler(new LoadingErrorHandler())
                    .build().send(getFragmentName());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterUnreadReceiver(getActivity(), unreadReceiver);
    }

    /**
     * Banners are requested before notices, but the replies can arrive in either order.
     */
    private void refreshAll() {
        loadUserAmount();
        loadBanners();
        loadNotices();
        loadPopupAd();
    }

    public void autoScrollToAccount() {
        // The first auto-scroll waits 800 ms and later ones wait 100 ms. firstRun is cleared only
        // when the delayed task runs.
        int speedTime = 100;
        if (firstRun == true) {
            speedTime = 800;
        }
        // Touch is closed before the delayed autoScroll call.
        mScrollView.setCloseTouch(true);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mScrollView.autoScroll();
                firstRun = false;
            }
        }, speedTime);

    }

    public class AdBannerHolder implements Holder {

        private RoundCornerImageView imageView;

        @Override
        public void UpdateUI(Context context, int position, Object o) {
            bindAd(context, position, (Advertisement) o);
        }

        @Override
        public View createView(Context context) {
            // The view is made here and reused by UpdateUI, so createView must run before bindAd.
            imageView = new RoundCornerImageView(context);
            return imageView;
        }

        public void bindAd(final Context context, int i, final Advertisement advertisement) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ads whose isShow() is false still display but do nothing when tapped.
                    if (advertisement.isShow()) {
                        WebActivity.openAbsPage(context, advertisement.h5Url, advertisement.title);
                    }
                }
            });
            Glide.with(context).load(advertisement.bannerUrl)
                    .centerCrop()
                    .into(imageView);
        }

    }
}
