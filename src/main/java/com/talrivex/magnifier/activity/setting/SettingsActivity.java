/*
 * Builds the settings screen and hides rows according to login state and staff role. A single
 * onClick routes taps by view id. Staff can switch the server area, but the two area button rows
 * appear only after a password whose MD5 matches a string resource. Picking a different area saves
 * that environment, updates the area label and logs out. Logging out clears the session, opens the
 * login screen and sends a logout broadcast. Area buttons carry their area number as a tag,
 * counted from 1 in the first row and from 4 in the second.
 */
package com.talrivex.magnifier.activity.setting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivex.magnifier.App;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.dialog.SimpleAlertDialog;
import com.talrivex.magnifier.model.gson.LoginModel;
import com.talrivex.magnifier.model.newmodel.local.Environment;
import com.talrivex.magnifier.model.newmodel.local.OnlineEnvironment;
import com.talrivex.magnifier.utils.ShareUtil;

import java.security.NoSuchAlgorithmException;

import unnamed.ApiUrls;
import unnamed.DeviceInfo;
import unnamed.Md5Utils;
import unnamed.ResUtils;
import unnamed.ToastUtils;
import unnamed.UserSession;
import unnamed.UpdateChecker;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        updateStatusVisibility();
        bindClickListeners();
    }

    private void updateStatusVisibility() {
        // The clear-data and feedback rows are hidden for every user, so their click branches are
        // not reached from the visible layout.
        findViewById(R.id.clear_kline_data).setVisibility(View.GONE);//清理相关数据隐藏

        UserSession session = UserSession.getInstance();
        findViewById(R.id.layout_feedback).setVisibility(View.GONE);//汇报反馈 隐藏
        if (!session.isLoggedIn()) {//没有登录
            findViewById(R.id.btn_logout).setVisibility(View.GONE);//注销隐藏
        } else {
            // LoginModel.getUser() is read only on the logged-in branch.
            LoginModel user = LoginModel.getUser();
            //仅工作人员显示区域信息
            if (user.getUserInfo().isStaff()) {
                findViewById(R.id.current_status).setVisibility(View.VISIBLE);
                updateAreaText();
                // For VIP staff, the button at index 1 in each area row is hidden, which removes
                // area 2 from the first row and area 5 from the second.
                if (user.getUserInfo().isStaffVip()) {//VIP工作人员
                    LinearLayout choice1 = (LinearLayout) findViewById(R.id.area_choice);
                    LinearLayout choice2 = (LinearLayout) findViewById(R.id.area_choice_other);
                    choice1.getChildAt(1).setVisibility(View.GONE);
                    choice2.getChildAt(1).setVisibility(View.GONE);
                }
            } else {
                findViewById(R.id.current_status).setVisibility(View.GONE);
            }
        }
    }

    private void updateAreaText() {
        Environment environment = Environment.getEnvironment();
        TextView tvStatusArea = (TextView) findViewById(R.id.tv_status_area);
        // Types 1 to 6 each pick a label. Any other value leaves the previous text unchanged.
        if (environment.getType().equals(1)) {
            tvStatusArea.setText(R.string.first_area);
        } else if (environment.getType().equals(2)) {
            tvStatusArea.setText(R.string.second_area);
        } else if (environment.getType().equals(3)) {
            tvStatusArea.setText(R.string.third_area);
        } else if (environment.getType().equals(4)) {
            tvStatusArea.setText(R.string.four_area);
        } else if (environment.getType().equals(5)) {
            tvStatusArea.setText(R.string.five_area);
        } else if (environment.getType().equals(6)) {
            tvStatusArea.setText(R.string.six_area);
        }
    }

    /**
     * 高亮选择的区域
     */
    private void highlightArea(Integer type) {
        // Every button in the first row is first reset to gray, and then at most one is turned
        // orange. Only the first row is scanned, so a type larger than its child count highlights
        // nothing.
        LinearLayout parent = (LinearLayout) findViewById(R.id.area_choice);
        for (int i = 0; i < parent.getChildCount(); i++) {
            Button child = (Button) parent.getChildAt(i);
            child.setBackgroundResource(R.drawable.shape_gray_border_rounded_white);
            child.setTextColor(getResources().getColor(R.color.contract_renewal_gray));
            // Tags count from 1 and indices from 0, so type 2 highlights the button at index 1.
            if (i == type - 1) {
                child.setBackgroundResource(R.drawable.shape_orange_border_rounded_white);
                child.setTextColor(getResources().getColor(R.color.sell_orange));
            }
        }
    }

    private void bindClickListeners() {
        findViewById(R.id.btn_logout).setOnClickListener(this);
        findViewById(R.id.version_detection).setOnClickListener(this);
        findViewById(R.id.share_with_friends).setOnClickListener(this);

        findViewById(R.id.current_status).setOnClickListener(this);
        findViewById(R.id.layout_feedback).setOnClickListener(this);
        findViewById(R.id.layout_help).setOnClickListener(this);
        findViewById(R.id.layout_about_us).setOnClickListener(this);
        findViewById(R.id.clear_kline_data).setOnClickListener(this);
        // Returning false leaves the long press unconsumed, so on release the normal click can
        // still open the About page after the MAC toast.
        findViewById(R.id.layout_about_us).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String mac = DeviceInfo.getMacAddress(App.getContext());
                ToastUtils.showLong(mac + " / " + DeviceInfo.encodeMacAddress(mac));
                return false;
            }
        });
        findViewById(R.id.btn_go_pay).setOnClickListener(this);

        //线上环境切换区域监听
        setupAreaButtons();
    }

    /**
     * 制作区域按钮监听
     */
    private void setupAreaButtons() {
        LinearLayout choice1 = (LinearLayout) findViewById(R.id.area_choice);
        LinearLayout choice2 = (LinearLayout) findViewById(R.id.area_choice_other);

        for (int i = 0; i < choice1.getChildCount(); i++) {
            Button child = (Button) choice1.getChildAt(i);
            // The tag stores the area number (index plus 1), so button 0 selects area 1.
            child.setTag(i + 1);
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is unboxed and compared with the current type. Tapping the area
                    // already in use does nothing, which avoids a needless logout.
                    int type = (int) v.getTag();
                    if (Environment.getEnvironment().getType() != type) {
                        switchArea(type);
                    }
                }
            });
        }

        //第二排区域编号从4开始
        for (int i = 0; i < choice2.getChildCount(); i++) {
            Button child = (Button) choice2.getChildAt(i);
            // For example, the third button of the second row gets tag 6.
            child.setTag(i + 4);
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int type = (int) v.getTag();
                    if (Environment.getEnvironment().getType() != type) {
                        switchArea(type);
                    }
                }
            });
        }
    }

    /**
     * 切换区域,并退出登录
     */
    private void switchArea(int type) {
        OnlineEnvironment onlineEnvironment = OnlineEnvironment.getOnlineEnvironment();
        // Without an online environment list, the tap changes nothing and the user stays logged
        // in.
        if (onlineEnvironment != null) {
            // The chosen environment is saved before the label is refreshed, because
            // updateAreaText reads the saved environment. The logout that follows finishes this
            // screen.
            Environment.saveEnvironment(onlineEnvironment.getEnvironment(type));
            updateAreaText();
            logout(this, true);
        }
    }

    private void showLogoutDialog() {
        showAlertDialog(R.string.quest_remove_login, R.string.positive, R.string.negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                logout(SettingsActivity.this, true);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, false);
    }

    /**
     * The session is cleared first, then the login screen is started and a logout broadcast is
     * sent application-wide. When exit is true, the given activity is finished.
     */
    public void logout(Activity activity, boolean exit) {
        UserSession.getInstance().clear();
        // The login screen is always started from this activity, whatever activity is passed in.
        LoginActivity.start(this);
        getApplication().sendBroadcast(new Intent("com.talrivex.magnifier.action.logout"));
        if (exit) {
            activity.finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_logout) {//退出登陆
            showLogoutDialog();
        } else if (id == R.id.version_detection) {//版本检测
            checkVersion();
        } else if (id == R.id.share_with_friends) {//推荐给好友
        } else if (id == R.id.current_status) {//当前状态 展示环境
            toggleAreaChoice();
        } else if (id == R.id.layout_feedback) {//意见反馈
            startActivity(new Intent(this, FeedbackActivity.class));
        } else if (id == R.id.layout_help) {//帮助中心
            WebActivity.openNewWebNoTitle(this, ApiUrls.buildUrl("/m/center"));
        } else if (id == R.id.layout_about_us) {//关于本站
            WebActivity.openAboutUs(this);
        } else if (id == R.id.clear_kline_data) {//清除K线数据
        } else if (id == R.id.btn_go_pay) {//去支付
        }

    }

    /**
     * 切换开关区域选择是否显示
     */
    private void toggleAreaChoice() {
        LinearLayout choice1 = (LinearLayout) findViewById(R.id.area_choice);
        LinearLayout choice2 = (LinearLayout) findViewById(R.id.area_choice_other);
        // Only the first row's visibility is checked. Both rows are hidden together, and showing
        // them again goes through the password dialog each time.
        if (choice1.getVisibility() == View.VISIBLE) {
            choice1.setVisibility(View.GONE);
            choice2.setVisibility(View.GONE);
        } else {
            showPasswordDialog();
        }
    }

    /**
     * 密码验证弹框
     */
    private void showPasswordDialog() {
        final EditText editText = new EditText(this);
        editText.setHint("验证密码");
        editText.setHintTextColor(ResUtils.getColor(this, R.color.text_input_hint));
        // The password variation masks the typed text.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editText.setTextColor(Color.WHITE);

        new SimpleAlertDialog.Builder(this).setCustomView(editText).setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismissing the dialog does not clear the EditText, so its text can still be read
                // after dismiss.
                dialog.dismiss();
                String p = editText.getText().toString();
                // Empty input only shows a toast and is never hashed.
                if (TextUtils.isEmpty(p)) {
                    ToastUtils.show(R.string.pass_null);
                } else {
                    verifyPassword(p);
                }
            }
        }).create().show();
    }

    /**
     * 密码验证
     */
    private void verifyPassword(String p) {
        String md5 = null;
        try {
            md5 = Md5Utils.md5(p);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Only input whose MD5 matches the setting staff_area_password_md5 shows the area rows.
        // Any other input is ignored without feedback.
        if (getString(R.string.staff_area_password_md5).equals(md5)) {
            showAreaChoice();
        }
    }

    private void showAreaChoice() {
        LinearLayout choice1 = (LinearLayout) findViewById(R.id.area_choice);
        LinearLayout choice2 = (LinearLayout) findViewById(R.id.area_choice_other);
        choice1.setVisibility(View.VISIBLE);
        choice2.setVisibility(View.VISIBLE);
    }


    /**
     * 版本检测
     */
    private void checkVersion() {
        new UpdateChecker(this).check();
    }

    private void shareApp() {
        // The text starts with two blank lines, and the link is built as an http URL with a
        // trailing slash around the site address from resources.
        String contentTxt = "\n\n" + getString(R.string.share_ads_2);
        String contentUrl = "http://" + getString(R.string.official_web_site_url) + "/";
        ShareUtil.getInstance().setContent(getString(R.string.share_ads_1), contentTxt, contentUrl).share(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
