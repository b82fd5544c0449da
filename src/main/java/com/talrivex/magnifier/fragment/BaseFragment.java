/*
 * Supplies shared behavior for the app's fragments: a repeating timer that sends messages to a
 * Handler, builders for alert dialogs, prompts that lead to account opening or login, and progress
 * indicators handled by the host activity. Lifecycle hooks tie these together. onCreate passes any
 * arguments to onArgumentsReceived, onStop records the page name with PageTracker, and onDestroy
 * cancels the timer. The general dialog helpers, directly or through the helper they call, do
 * nothing when no activity is attached or it is finishing.
 */
package com.talrivex.magnifier.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.account.AccOpenActivity;
import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.dialog.SimpleAlertDialog;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.PageTracker;
import unnamed.UserSession;

public class BaseFragment extends Fragment {

    /**
     * Holds at most one timer at a time, and is null when none is running.
     */
    private Timer timer;

    /**
     * Replaces any running timer, then sends message 0 to handler after delay milliseconds and
     * again every period milliseconds. Example: delay 0 and period 1000 send one message at once
     * and then one per second. The task runs on the Timer's own thread, and the handler delivers
     * each message on its looper thread. A negative delay or a period that is not positive makes
     * schedule throw IllegalArgumentException. A null handler leaves the timer running with no
     * effect.
     */
    protected void startTimer(final Handler handler, long delay, long period) {
        if (this.timer != null) {
            stopTimer();
        }
        this.timer = new Timer();
        this.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (handler != null) {
                    handler.sendEmptyMessage(0);
                }
            }
        }, delay, period);
    }

    /**
     * A cancelled Timer cannot be reused, so the field is dropped and startTimer creates a new
     * one. Does nothing when no timer exists.
     */
    protected void stopTimer() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
    }

    /**
     * Simple class name of the runtime subclass. It is the page name given to PageTracker and the
     * tag subclasses pass when sending requests.
     */
    public String getFragmentName() {
        return getClass().getSimpleName();
    }

    protected void showDialogPositive(int messageId, int positiveId, DialogInterface.OnClickListener posButtonClickListener, boolean cancelable) {
        // Returns without building a dialog when no activity is attached or it is finishing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        new SimpleAlertDialog.Builder(getActivity())
                .setMessage(messageId)
                .setPositiveButton(positiveId, posButtonClickListener)
                .setCancelable(cancelable)
                .create()
                .show();
    }

    /**
     * Two-button form of showDialogPositive, with the same guard.
     */
    protected void showDialogResIds(int messageId, int positiveId, int negativeId, DialogInterface.OnClickListener posButtonClickListener, DialogInterface.OnClickListener negButtonClickListener, boolean cancelable) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        new SimpleAlertDialog.Builder(getActivity())
                .setMessage(messageId)
                .setPositiveButton(positiveId, posButtonClickListener)
                .setNegativeButton(negativeId, negButtonClickListener)
                .setCancelable(cancelable)
                .create()
                .show();
    }

    protected void showDialogMessage(String message, int positiveId, DialogInterface.OnClickListener posButtonClickListener, boolean cancelable) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        new SimpleAlertDialog.Builder(getActivity()).setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positiveId, posButtonClickListener)
                .create()
                .show();
    }

    /**
     * Same as the two-button resource form, but the message is given as text.
     */
    protected void showDialogMessage(
            String message,
            int positiveId,
            int negativeId,
            DialogInterface.OnClickListener posButtonClickListener,
            DialogInterface.OnClickListener negButtonClickListener,
            boolean cancelable) {

        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        new SimpleAlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(positiveId, posButtonClickListener)
                .setNegativeButton(negativeId, negButtonClickListener)
                .setCancelable(cancelable)
                .create()
                .show();
    }

    /**
     * A custom view takes the place of the message.
     */
    protected void showDialogView(
            View customView,
            int positiveId,
            int negativeId,
            DialogInterface.OnClickListener posButtonClickListener,
            DialogInterface.OnClickListener negButtonClickListener,
            boolean cancelable) {

        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        new SimpleAlertDialog.Builder(getActivity())
                .setCustomView(customView)
                .setPositiveButton(positiveId, posButtonClickListener)
                .setNegativeButton(negativeId, negButtonClickListener)
                .setCancelable(cancelable)
                .create()
                .show();
    }

    /**
     * Shorthand for a cancelable single-button dialog built from resources.
     */
    protected void showDialogResId(final int messageId, final int positiveId, final DialogInterface.OnClickListener posButtonClickListener) {
        showDialogPositive(messageId, positiveId, posButtonClickListener, true);
    }

    /**
     * Its single positive button only dismisses the dialog.
     */
    protected void showPositiveDialog(final int messageId) {
        showDialogResId(messageId, R.string.positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    protected void showDialogMessageWithButton(String message, int positiveId, DialogInterface.OnClickListener posButtonClickListener) {
        showDialogMessage(message, positiveId, posButtonClickListener, true);
    }

    protected void showMessageDialog(String errorMessage) {
        showDialogMessage(errorMessage, R.string.positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, true);
    }

    /**
     * setCancelable is not called here, so cancelability is whatever SimpleAlertDialog.Builder
     * defaults to.
     */
    protected void showDialogViewWithButton(View customView, int positiveResId, DialogInterface.OnClickListener posButtonClickListener) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        new SimpleAlertDialog.Builder(getActivity())
                .setCustomView(customView)
                .setPositiveButton(positiveResId, posButtonClickListener)
                .create()
                .show();
    }

    protected void showViewDialog(View customView) {
        showDialogViewWithButton(customView, R.string.positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }


    /**
     * 账户开户
     */
    public static final int REQUEST_CODE_OPEN_ACCOUNT = 901;

    /**
     * The positive button dismisses the dialog and starts AccOpenActivity with
     * REQUEST_CODE_OPEN_ACCOUNT; the negative button only dismisses. Subclasses call this when an
     * action needs an opened account.
     */
    protected void showActivateAccountDialog() {
        new SimpleAlertDialog.Builder(getActivity())
                .setMessage(R.string.please_active_firm_offer_account)
                .setPositiveButton(R.string.active, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        AccOpenActivity.startForResult(getActivity(), REQUEST_CODE_OPEN_ACCOUNT);
                    }
                })
                .setNegativeButton(R.string.negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();

    }

    /**
     * Same shape as the activation prompt, but it starts LoginActivity and uses no request code.
     */
    protected void showLoginDialog() {
        new SimpleAlertDialog.Builder(getActivity())
                .setMessage(R.string.not_login_tip)
                .setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        LoginActivity.start(getActivity());
                    }
                })
                .setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    protected void showProgress() {
        // A null or non-BaseActivity host fails the instanceof check, so the call is skipped
        // without error.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showProgressDialog();
        }
    }

    protected void hideProgress() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).dismissProgressDialog();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Records the page on every stop, so a page shown several times is tracked several times.
        PageTracker.track(getFragmentName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer so its thread stops sending messages once the fragment is destroyed.
        stopTimer();
    }

    /**
     * Reads the login state from UserSession on each call instead of caching it.
     */
    protected boolean isUserLoggedIn() {
        return UserSession.getInstance().isLoggedIn();
    }

    /**
     * Public and not final, so a subclass can override it to report true.
     */
    public boolean isRootPage() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // onArgumentsReceived runs only when arguments were set, and never receives null.
        if (args != null) {
            onArgumentsReceived(args);
        }
    }

    /**
     * Called when arguments are received in {@link #onCreate(Bundle)}.
     * sub class use this method to process arguments in it.
     */
    public void onArgumentsReceived(Bundle arguments) {
    }
}
