/*
 * Gives every screen shared helpers: a lazily made progress HUD, alert dialogs that are skipped
 * while the activity is finishing, a repeating timer that posts to a handler, a soft-keyboard
 * open/close detector, and analytics calls on resume and pause. The HUD and the timer are fields
 * shared between their show/start helpers and onDestroy. onDestroy hides the HUD and cancels the
 * timer, so neither outlives the screen.
 */
package com.talrivex.magnifier.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.dialog.SimpleAlertDialog;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.ProgressHud;
import unnamed.SoftKeyboardListener;
import unnamed.UmengManager;

/**
 * Shared activity base. Subclasses call the hooks themselves: parserIntent, initViews and
 * initData are not called by onCreate.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * Created on the first show and reused after that.
     */
    private ProgressHud progressHud;
    /**
     * At most one timer exists at a time; startScheduleJob replaces it and onDestroy cancels it.
     */
    private Timer scheduleTimer;

    public void parserIntent(Intent intent) {
    }

    public void initData() {
    }

    /**
     * Inflates the layout, sets it as the content view and hands it to {@link #initViews(View)}.
     */
    public void initViews(int layoutResId) {
        // Inflated with a null parent, so layout attributes on the root that need a parent are not
        // applied.
        View rootView = LayoutInflater.from(this).inflate(layoutResId, null);
        setContentView(rootView);
        initViews(rootView);
    }

    public void initViews(View rootView) {
    }

    /**
     * The tag of this screen's requests: its simple class name.
     */
    public String getRequestTag() {
        // All instances of the same screen class share this tag.
        return getClass().getSimpleName();
    }

    public void showProgressDialog() {
        // A finishing activity gets no HUD.
        if (isFinishing()) {
            return;
        }
        if (progressHud == null) {
            progressHud = ProgressHud.create(this);
        }
        progressHud.show();
    }

    public void dismissProgressDialog() {
        // Does nothing if the HUD was never created.
        if (progressHud != null) {
            progressHud.hide();
        }
    }

    public void showAlertDialog(String message) {
        // The only button uses the positive string with no listener, so tapping it just closes the
        // dialog.
        showAlertDialog(message, R.string.positive, null);
    }

    public void showAlertDialog(int messageId) {
        showAlertDialog(getString(messageId));
    }

    public void showAlertDialog(String message, int positiveId, DialogInterface.OnClickListener positiveListener) {
        // Skipped while finishing, so no dialog is attached to a closing window; the same check
        // guards every overload below.
        if (!isFinishing()) {
            new SimpleAlertDialog.Builder(this).setMessage(message).setPositiveButton(positiveId, positiveListener).create().show();
        }
    }

    public void showAlertDialog(View customView, int positiveId, DialogInterface.OnClickListener positiveListener) {
        if (!isFinishing()) {
            new SimpleAlertDialog.Builder(this).setCustomView(customView).setPositiveButton(positiveId, positiveListener).create().show();
        }
    }

    public void showAlertDialog(int messageId, int positiveId, DialogInterface.OnClickListener positiveListener, boolean cancelable) {
        if (!isFinishing()) {
            new SimpleAlertDialog.Builder(this).setMessage(messageId).setPositiveButton(positiveId, positiveListener)
                    .setCancelable(cancelable).create().show();
        }
    }

    public void showAlertDialog(int messageId, int positiveId, int negativeId, DialogInterface.OnClickListener positiveListener,
                                DialogInterface.OnClickListener negativeListener, boolean cancelable) {
        if (!isFinishing()) {
            new SimpleAlertDialog.Builder(this).setMessage(messageId).setPositiveButton(positiveId, positiveListener)
                    .setNegativeButton(negativeId, negativeListener).setCancelable(cancelable).create().show();
        }
    }

    /**
     * Sends message 0 to the handler after the delay, then once a period, until the screen is
     * destroyed. Times are in milliseconds.
     */
    public void startScheduleJob(final Handler handler, long delay, long period) {
        // Cancelling the old timer first keeps a single job running; a second call restarts the
        // schedule from the new delay.
        if (scheduleTimer != null) {
            scheduleTimer.cancel();
        }
        scheduleTimer = new Timer();
        scheduleTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer's own thread; the handler moves the work to its looper's
                // thread, such as the main thread when the handler was made there.
                handler.sendEmptyMessage(0);
            }
        }, delay, period);
    }

    /**
     * Tells the listener when the soft keyboard opens or closes: the visible part of the window
     * shrinks by more than a quarter of the screen while it is open.
     */
    public void registerSoftKeyboardListener(final SoftKeyboardListener listener) {
        final View root = getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Holds the last reported state. It starts closed, so the first callback fires only
            // once the keyboard is seen open.
            private boolean open;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                // Example: a 1920-pixel root with a 1100-pixel visible frame gives 820 > 480, so
                // the keyboard is open. A 1800-pixel frame gives 120, which counts as closed.
                boolean nowOpen = root.getHeight() - visible.height() > root.getHeight() / 4;
                // Only changes are reported, so repeated layouts in the same state call nothing.
                if (nowOpen != open) {
                    open = nowOpen;
                    if (open) {
                        listener.onSoftKeyboardOpened();
                    } else {
                        listener.onSoftKeyboardClosed();
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        UmengManager.recordResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UmengManager.recordPause(this);
    }

    @Override
    protected void onDestroy() {
        // Hides the HUD and stops the timer before the superclass tears down, so no further ticks
        // are scheduled for the handler.
        dismissProgressDialog();
        if (scheduleTimer != null) {
            scheduleTimer.cancel();
        }
        super.onDestroy();
    }
}
