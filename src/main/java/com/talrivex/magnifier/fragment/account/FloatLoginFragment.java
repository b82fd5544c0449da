/*
 * Shows a small prompt with register and login buttons that start RegisterActivity (with a null
 * argument) or LoginActivity. The listeners are attached in onActivityCreated through getView(),
 * so the layout returned by onCreateView must already exist. Both buttons share one listener,
 * which chooses the action by the id of the clicked view.
 */
package com.talrivex.magnifier.fragment.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.activity.account.RegisterActivity;
import com.talrivex.magnifier.fragment.BaseFragment;

public class FloatLoginFragment extends BaseFragment {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_float_login,container,false);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    getView().findViewById(R.id.btn_register).setOnClickListener(clickListener);
    getView().findViewById(R.id.btn_login).setOnClickListener(clickListener);
  }

  /**
   * Built when the fragment is constructed, so it already exists when onActivityCreated attaches
   * it.
   */
  private View.OnClickListener clickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.btn_register:
          RegisterActivity.start(getActivity(), null);
          break;

        case R.id.btn_login:
          LoginActivity.start(getActivity());
          break;
      }
    }
  };
}
