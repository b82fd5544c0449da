/*
 * Connects the account screen's layout to AccountFragmentNew. It finds each view by id and stores
 * it in the fragment's field. For nine clickable views it also installs a listener that forwards
 * to onViewClick. Those nine views are kept in this object's own fields, because unbind needs them
 * to remove the listeners after the fragment's fields are nulled. unbind may run once per binding;
 * a second call throws.
 */
package com.talrivex.magnifier.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.view.CircleImageView;

public class AccountFragmentNew_ViewBinding implements Unbinder {
  /**
   * The fragment being bound. unbind sets it to null, which is how a repeated unbind is detected.
   */
  private AccountFragmentNew target;

  /**
   * Kept only so unbind can clear its click listener. The same holds for the eight view fields
   * below.
   */
  private View viewHeadPicture;

  private View viewUserSignature;

  private View viewNickName;

  private View viewSimulatedPractice;

  private View viewAccount;

  private View viewKefu;

  private View viewTuiGuang;

  private View viewMsgCenter;

  private View viewLinearLayoutAccount;

  /**
   * Each lookup throws if the id is missing from source or the view is the wrong class, and the
   * quoted description goes into the error message. The layout and the field types must therefore
   * agree.
   */
  @UiThread
  public AccountFragmentNew_ViewBinding(AccountFragmentNew target, View source) {
    this.target = target;

    View view;
    // findRequiredView returns a plain View. castView then checks that it is a CircleImageView
    // before assigning it.
    view = Utils.findRequiredView(source, R.id.iv_head_picture, "field 'mHeadPicture' and method 'onViewClick'");
    target.mHeadPicture = Utils.castView(view, R.id.iv_head_picture, "field 'mHeadPicture'", CircleImageView.class);
    viewHeadPicture = view;
    // The debouncing listener drops a rapid repeat click, then passes the view to onViewClick,
    // which switches on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_signature, "field 'mUserSignature' and method 'onViewClick'");
    target.mUserSignature = Utils.castView(view, R.id.tv_signature, "field 'mUserSignature'", TextView.class);
    viewUserSignature = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_nickname, "field 'mNickName' and method 'onViewClick'");
    target.mNickName = Utils.castView(view, R.id.tv_nickname, "field 'mNickName'", TextView.class);
    viewNickName = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_simulated_practice, "field 'mSimulatedPractice' and method 'onViewClick'");
    target.mSimulatedPractice = Utils.castView(view, R.id.rl_simulated_practice, "field 'mSimulatedPractice'", RelativeLayout.class);
    viewSimulatedPractice = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_account, "field 'mAccount' and method 'onViewClick'");
    target.mAccount = Utils.castView(view, R.id.rl_account, "field 'mAccount'", RelativeLayout.class);
    viewAccount = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_kefu, "field 'mKefu' and method 'onViewClick'");
    target.mKefu = Utils.castView(view, R.id.rl_kefu, "field 'mKefu'", RelativeLayout.class);
    viewKefu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_tuiguang, "field 'mTuiGuang' and method 'onViewClick'");
    target.mTuiGuang = Utils.castView(view, R.id.rl_tuiguang, "field 'mTuiGuang'", RelativeLayout.class);
    viewTuiGuang = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_msg_ceter, "field 'mMsgCenter' and method 'onViewClick'");
    target.mMsgCenter = Utils.castView(view, R.id.rl_msg_ceter, "field 'mMsgCenter'", RelativeLayout.class);
    viewMsgCenter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    // These four views get no listener. They are found and type-checked in one step and have no
    // saved field for unbind.
    target.mTvSimulatedPractice = Utils.findRequiredViewAsType(source, R.id.tv_simulated_practice, "field 'mTvSimulatedPractice'", TextView.class);
    target.mTvAccount = Utils.findRequiredViewAsType(source, R.id.tv_account, "field 'mTvAccount'", TextView.class);
    target.mSymbolAccount = Utils.findRequiredViewAsType(source, R.id.symbol_account, "field 'mSymbolAccount'", TextView.class);
    target.tvAccountStatus = Utils.findRequiredViewAsType(source, R.id.tv_account_status, "field 'tvAccountStatus'", TextView.class);
    // The ll_account view must be a RelativeLayout in the layout, since castView checks that
    // class.
    view = Utils.findRequiredView(source, R.id.ll_account, "field 'linearLayoutAccount' and method 'onViewClick'");
    target.linearLayoutAccount = Utils.castView(view, R.id.ll_account, "field 'linearLayoutAccount'", RelativeLayout.class);
    viewLinearLayoutAccount = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AccountFragmentNew target = this.target;
    // target is cleared before anything else, so a second call reaches this check and throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the fragment's view fields stay null until a new binding runs, so code that
    // touches them must not run in between.
    target.mHeadPicture = null;
    target.mUserSignature = null;
    target.mNickName = null;
    target.mSimulatedPractice = null;
    target.mAccount = null;
    target.mKefu = null;
    target.mTuiGuang = null;
    target.mMsgCenter = null;
    target.mTvSimulatedPractice = null;
    target.mTvAccount = null;
    target.mSymbolAccount = null;
    target.tvAccountStatus = null;
    target.linearLayoutAccount = null;

    // Removing each listener stops a later click on a detached view from reaching the fragment.
    viewHeadPicture.setOnClickListener(null);
    viewHeadPicture = null;
    viewUserSignature.setOnClickListener(null);
    viewUserSignature = null;
    viewNickName.setOnClickListener(null);
    viewNickName = null;
    viewSimulatedPractice.setOnClickListener(null);
    viewSimulatedPractice = null;
    viewAccount.setOnClickListener(null);
    viewAccount = null;
    viewKefu.setOnClickListener(null);
    viewKefu = null;
    viewTuiGuang.setOnClickListener(null);
    viewTuiGuang = null;
    viewMsgCenter.setOnClickListener(null);
    viewMsgCenter = null;
    viewLinearLayoutAccount.setOnClickListener(null);
    viewLinearLayoutAccount = null;
  }
}
