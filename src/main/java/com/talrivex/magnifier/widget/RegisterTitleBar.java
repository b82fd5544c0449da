/*
 * Title bar for the registration and password-reset screens: it inflates a back control and a
 * right button, and on back shows a confirmation dialog whose text and outcome depend on the
 * register flag. The right button stays hidden until setRightText receives a listener, after which
 * its clicks are forwarded to that listener. Both dialogs cast the stored context to Activity to
 * open the login screen, so the bar has to be created with an Activity context.
 */
package com.talrivex.magnifier.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.dialog.AlertDialog;

/**
 * 注册页标题栏
 */
public class RegisterTitleBar extends RelativeLayout implements View.OnClickListener {

    /**
     * Kept for building the dialogs and for opening the login screen, both of which use it as an
     * Activity.
     */
    private Context context;

    private Button rightButton;
    private TextView backView;

    /**
     * true selects the registration exit dialog on back, false the password-reset one.
     */
    private boolean register = true;


    public interface OnRightButtonClickListener {
        void onRightButtonClick(View view);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The right button goes to its listener; back never closes the screen directly but always
        // asks first through a dialog.
        if (id == R.id.right_title) {
            dispatchRightButtonClick(view);
        } else if (id == R.id.back) {
            if (register) {
                showExitRegisterDialog();
            } else {
                showExitResetDialog();
            }
        }
    }

    /**
     * Initially the regRightText XML attribute, replaced by any non-empty text later passed to
     * setRightText.
     */
    private CharSequence rightText;

    private OnRightButtonClickListener rightButtonListener;

    public void setOnRightButtonClickListener(OnRightButtonClickListener listener) {
        this.rightButtonListener = listener;
    }


    private void loadAttributes(Context context, AttributeSet attrs) {
        // The typed array is recycled right after reading, so only the text copied into rightText
        // outlives this method.
        TypedArray styleAttrs = context.obtainStyledAttributes(attrs, R.styleable.RegisterTitleBar);
        rightText = styleAttrs.getText(R.styleable.RegisterTitleBar_regRightText);
        styleAttrs.recycle();
    }

    private void inflateView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.reg_title_bar, this);
    }

    /**
     * Runs for XML-inflated bars, and from the one-argument constructor for bars built in code.
     * backView and rightButton are bound only here, so setRightText needs this to have run first.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        backView = (TextView) findViewById(R.id.back);
        backView.setOnClickListener(this);

        rightButton = (Button) findViewById(R.id.right_title);
        rightButton.setOnClickListener(this);

        // Applies the XML text but passes no listener, so the right button starts hidden until a
        // caller supplies one.
        setRightText(rightText, null);

    }

    /**
     * Null or empty text leaves the label as it is. The listener alone decides visibility: a
     * non-null one shows the button and becomes its click target, while null hides it without
     * clearing a listener set earlier.
     */
    public void setRightText(CharSequence text, OnRightButtonClickListener listener) {
        if (rightButton != null && !TextUtils.isEmpty(text)) {
            rightButton.setText(text);
            this.rightText = text;
        }
        if (listener != null) {
            rightButton.setVisibility(VISIBLE);
            setOnRightButtonClickListener(listener);
        } else {
            rightButton.setVisibility(GONE);
        }
    }

    public RegisterTitleBar(Context context) {
        super(context);
        this.context = context;
        inflateView(context);
        // Built in code, the bar is not inflated from XML, so its views are bound here.
        onFinishInflate();
    }

    /**
     * The attribute is read before inflation so that rightText is ready when onFinishInflate binds
     * the button.
     */
    public RegisterTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        loadAttributes(context, attrs);
        inflateView(context);
    }

    private void dispatchRightButtonClick(View v) {
        if (rightButtonListener != null) {
            rightButtonListener.onRightButtonClick(v);
        }
    }

    public void setRegister(boolean flag) {
        this.register = flag;
    }

    /**
     * The dialog can't be cancelled by back or an outside touch; confirming opens login and closes
     * the dialog, continuing only closes it.
     */
    private void showExitRegisterDialog() {
        new AlertDialog.Builder(context).setCancelable(false)
                .setCanceledOnTouchOutside(false).setMessage("就快完成注册了，确定要退出吗？")
                .setPositiveButton(R.string.back_register, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LoginActivity.start((Activity) context);
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.continue_register, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        })
                .create().show();
    }

    /**
     * Unlike the registration dialog, confirming here also finishes the current Activity after
     * opening login.
     */
    private void showExitResetDialog() {
        new AlertDialog.Builder(context).setCancelable(false)
                .setCanceledOnTouchOutside(false).setMessage("确定退出重置密码？")
                .setPositiveButton(R.string.back_reset, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LoginActivity.start((Activity) context);
                        dialog.dismiss();
                        ((Activity) context).finish();
                    }
                }).setNegativeButton(R.string.continue_reset, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        })
                .create().show();
    }
}
