/*
 * Builds the discover menu screen. After the activity is created it looks up five menu rows, hides
 * two of them and points the title bar button at the service web page. Every row tap goes through
 * one click handler. Three rows first pass a gate that requires a logged-in user with an opened
 * account and shows a login or activation dialog otherwise; the other two open directly.
 */
package com.talrivex.magnifier.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.discover.SystemMessageActivity;
import com.talrivex.magnifier.activity.discover.TradingToRemindActivity;
import com.talrivex.magnifier.activity.news.InformationActivity;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.view.FoundItem;
import com.talrivex.magnifier.widget.TitleBar;

import unnamed.UserSession;

/**
 * 主页菜单界面
 */
public class DiscoverFragment extends BaseMainFragment implements View.OnClickListener {

    public DiscoverFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_found, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must run before bindClickListeners, because the latter dereferences the row
        // fields that initViews assigns. Both rely on getView(), which is available here because
        // onCreateView has already returned the layout.
        initViews();
        bindClickListeners();
    }

    private FoundItem tradingRemindItem;
    private FoundItem promotionShareItem;
    private FoundItem taskCenterItem;
    private FoundItem messageCenterItem;
    private FoundItem noviceSchoolItem;

    /**
     * 更新角标
     */
    private void updateBadge(int count, FoundItem item) {
        // A positive count shows the right-hand marker. Zero or a negative count makes it
        // INVISIBLE rather than GONE, so the row keeps its layout space.
        if (count > 0) {
            item.setRightImgViewShow(View.VISIBLE);
        } else {
            item.setRightImgViewShow(View.INVISIBLE);
        }
    }

    private void initViews() {
        tradingRemindItem = (FoundItem) getView().findViewById(R.id.trading_to_remind_found_item);
        promotionShareItem = (FoundItem) getView().findViewById(R.id.promotion_share_found_item);
        taskCenterItem = (FoundItem) getView().findViewById(R.id.task_center_found_item);
        messageCenterItem = (FoundItem) getView().findViewById(R.id.msg_center_found_item);
        noviceSchoolItem = (FoundItem) getView().findViewById(R.id.novice_school_found_item);

        // These two rows are removed from the layout, although their click cases below stay wired.
        tradingRemindItem.setVisibility(View.GONE);
        messageCenterItem.setVisibility(View.GONE);

        TitleBar mTitleBar = (TitleBar) getView().findViewById(R.id.title_bar);
        // A transparent drawable leaves the back button blank, and the empty back listener below
        // makes a tap on it do nothing.
        mTitleBar.setBackButtonDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        mTitleBar.setOnButtonsClickListener(
                new TitleBar.OnButtonsClickListener() {
                    @Override
                    public void onButtonClick(View view) {
                        WebActivity.openService(getActivity());
                    }
                }
        );
        mTitleBar.setOnBackPressedListener(
                new TitleBar.OnBackPressedListener() {
                    @Override
                    public void onBackPressed(View v) {
                    }
                }
        );
    }

    private void bindClickListeners() {
        tradingRemindItem.setOnClickListener(this);
        promotionShareItem.setOnClickListener(this);
        taskCenterItem.setOnClickListener(this);
        messageCenterItem.setOnClickListener(this);
        noviceSchoolItem.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps can arrive after the fragment is detached, when there is no activity to start
        // screens from.
        if (getActivity() == null) {
            return;
        }

        // The reminder, promotion-sharing and task-center rows go through canEnterFeature and stop
        // silently once its dialog is shown. The message and beginner-school rows open for any
        // user, guests included.
        switch (v.getId()) {
            case R.id.trading_to_remind_found_item:
                if (!canEnterFeature()) {
                    return;
                }
                startActivity(new Intent(getActivity(), TradingToRemindActivity.class));
                break;

            case R.id.promotion_share_found_item:
                if (!canEnterFeature()) {
                    return;
                }
                WebActivity.openPromote(getActivity());
                break;

            case R.id.task_center_found_item:
                if (!canEnterFeature()) {
                    return;
                }
                WebActivity.openTaskCenter(getActivity());
                break;

            case R.id.msg_center_found_item:
                startActivity(new Intent(getActivity(), SystemMessageActivity.class));
                break;

            case R.id.novice_school_found_item: // 新手学堂
                InformationActivity.start(getActivity());
                break;
        }
    }

    /**
     * 是否允许客户访问奖励中心，提醒中心和优惠活动
     * @return 是否允许
     */
    private boolean canEnterFeature() {
        // The checks run in order: a guest gets the login dialog, and a logged-in user without an
        // opened account gets the activation dialog. Only a user who passes both checks gets true.
        if (!UserSession.getInstance().isLoggedIn()) {
            showLoginDialog();
            return false;
        } else {
            if (!UserSession.getInstance().isAccountOpened()) {
                showActivateAccountDialog();
                return false;
            }
        }
        return true;
    }
}
