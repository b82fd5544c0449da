/*
 * Collects an account and password and passes them to the host LoginActivity's login method; the
 * fragment sends no request itself. In saved-login mode, set up by newInstanceWithSavedLogin,
 * onCreate reads the last login name from LocalPreferences. If that name is not empty, the phone
 * field is hidden and a masked form of the name is shown. newInstance(phone) instead prefills the
 * phone field. Text watchers on both inputs update the clear icons and turn the login button on or
 * off as the user types. A RegisterActivity result can refill the phone field through
 * onActivityResult.
 */
package com.talrivex.magnifier.fragment.account;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.activity.account.RegisterActivity;
import com.talrivex.magnifier.fragment.BaseFragment;

import unnamed.DensityUtils;
import unnamed.InputUtils;
import unnamed.LocalPreferences;
import unnamed.Logger;
import unnamed.PhoneUtils;
import unnamed.ResourceStrings;
import unnamed.ToastUtils;
import unnamed.SystemUtils;
import unnamed.ViewUtils;

public class LoginFragment extends BaseFragment {

  private Drawable backgroundDrawable;
  private EditText passwordInput;
  private ImageView clearPasswordButton;
  private EditText phoneNumberInput;
  private ImageView clearPhoneButton;
  private Button loginButton;
  private ImageView iconImage;

  private FrameLayout phoneNumberContainer;
    private TextView accountText;
    private TextView changeAccountText;
    private TextView forgetPasswordText;

  /**
   * Taken from the PHONE_NUMBER argument only outside saved-login mode, and written into the phone
   * field in onViewCreated.
   */
  private String phoneNumber;
  /**
   * Stays null unless saved-login mode is on. When it is not empty, the phone container is hidden
   * and the login button sends this name.
   */
  private String prevLoginName;
  private boolean showPrevLoginName;

  /**
   * 15 dp and 7 dp converted to pixels in onCreate.
   */
  private int horizontalPadding;
  private int verticalPadding;

  private boolean loginInProgress;

    /**
     * Starts the fragment in saved-login mode; any PHONE_NUMBER argument is then ignored.
     */
    public static LoginFragment newInstanceWithSavedLogin() {
        LoginFragment fragment = new LoginFragment();

        Bundle arguments = new Bundle();
        arguments.putBoolean("SHOW_PREV_LOGIN_NAME", true);
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * A null or empty phone gives a fragment with no arguments, so phoneNumber stays null and the
     * field starts blank.
     */
    public static LoginFragment newInstance(String phoneNumber) {
        LoginFragment fragment = new LoginFragment();

        if (TextUtils.isEmpty(phoneNumber)) {
            return fragment;
        }

        Bundle arguments = new Bundle();
        arguments.putString("PHONE_NUMBER", phoneNumber);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // The two modes exclude each other: PHONE_NUMBER is read only when
            // SHOW_PREV_LOGIN_NAME is false or absent.
            showPrevLoginName = getArguments().getBoolean("SHOW_PREV_LOGIN_NAME",false);
            if(!showPrevLoginName){
                phoneNumber = getArguments().getString("PHONE_NUMBER");
            }
        }


        if(showPrevLoginName) {
            // The stored name may be empty; the phone container then stays visible even in
            // saved-login mode.
            prevLoginName = LocalPreferences.getInstance().getLastLoginName();
        }

        backgroundDrawable = ViewUtils.loadBackground(getContext());

        // applyDimension returns a float and the cast truncates it; for example, 7 dp at density
        // 1.5 is 10.5, stored as 10.
        horizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
        verticalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getResources().getDisplayMetrics());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        accountText = (TextView) view.findViewById(R.id.account);
        changeAccountText = (TextView) view.findViewById(R.id.change_account_new);
        forgetPasswordText = (TextView) view.findViewById(R.id.forget_password_new);

    // The link's label switches between register and change account, but a click always calls
    // changeAccount(); the host must be LoginActivity.
    changeAccountText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
          ((LoginActivity)getActivity()).changeAccount();
      }
    });

    forgetPasswordText.setOnClickListener(new View.OnClickListener(){

      @Override
      public void onClick(View v) {
        goToResetPassword();
      }
    });

        // Only saved-login mode with a non-empty name hides the divider and shows the masked name;
        // every other case shows the register label.
        if(showPrevLoginName && !TextUtils.isEmpty(prevLoginName)) {
            view.findViewById(R.id.line).setVisibility(View.GONE);
            accountText.setText(ResourceStrings.maskAccount(prevLoginName));
            changeAccountText.setText(R.string.change_account);

        }else{
            changeAccountText.setText(R.string.register_account) ;
        }

        phoneNumberContainer = (FrameLayout) view.findViewById(R.id.phone_number_container);

        // The container is hidden only when saved-login mode is on and the name is not empty.
        // Outside that mode prevLoginName is null, so the first test already makes the container
        // visible.
        phoneNumberContainer.setVisibility(TextUtils.isEmpty(prevLoginName) || showPrevLoginName == false ? View.VISIBLE : View.GONE);

        clearPhoneButton = (ImageView) view.findViewById(R.id.iv_clear_phone_number);
        clearPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks for null because phoneNumberInput is assigned only a few lines further
                // down.
                if (phoneNumberInput != null) {
                    phoneNumberInput.setText("");
                }
            }
        });

        phoneNumberInput = (EditText) view.findViewById(R.id.et_phone_number);

        phoneNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                InputUtils.updateClearButton(phoneNumberInput, clearPhoneButton);

                // Only exactly 11 characters are validated. With 10 characters the button is
                // turned off. With 11 invalid characters a toast is shown and the button is turned
                // off. With 11 valid characters focus moves to the password field, and the button
                // is turned on if the password already has 6 or more characters.
                if (s.length() == 11) {
                    if (PhoneUtils.isValidPhone(s.toString())) {
                        // 手机号码正确
                        if (phoneNumberInput != null) {
                            phoneNumberInput.clearFocus();
                        }
                        if (passwordInput != null) {
                            // passwordInput and loginButton are assigned later in this method, and
                            // the prefill at setText(phoneNumber) fires this watcher while both
                            // are still null, so these checks skip the focus and button steps
                            // then.
                            passwordInput.requestFocus();

                            if (loginButton != null) {
                                loginButton.setEnabled(passwordInput.getText().length() >= 6);
                            }
                        }
                    } else {
                        if (phoneNumberInput != null) {
                            ToastUtils.show(R.string.phone_invalid);
                        }

                        if (loginButton != null) {
                            loginButton.setEnabled(false);
                        }
                    }
                } else {
                    if (loginButton != null) {
                        loginButton.setEnabled(false);
                    }
                }
            }
        });

        // 当文字输入框获得焦点时显示删除图标
        phoneNumberInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                InputUtils.updateClearButton(phoneNumberInput, clearPhoneButton);
            }
        });

        // Runs before the password field and login button exist, so a prefilled valid number
        // neither moves focus nor turns the button on.
        if (phoneNumber != null) {
            phoneNumberInput.setText(phoneNumber);
        }

        clearPasswordButton = (ImageView) view.findViewById(R.id.iv_clear_password);
        clearPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passwordInput != null) {
                    passwordInput.setText("");
                }
            }
        });

        passwordInput = (EditText) view.findViewById(R.id.et_password);

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                InputUtils.updateClearButton(passwordInput, clearPasswordButton);

                if (s.length() >= 6) {
                    // With a saved name the phone field is not checked, because it is hidden; any
                    // 6-character password then turns the button on.
                    if (!TextUtils.isEmpty(prevLoginName)) {
                        loginButton.setEnabled(true);
                    } else {
                        if (phoneNumberInput != null) {
                            // Only the length is checked here; the number's validity is checked by
                            // the phone watcher.
                            if (phoneNumberInput.getText().length() == 11) {
                                if (loginButton != null) {
                                    loginButton.setEnabled(true);
                                }
                            } else {
                                if (loginButton != null) {
                                    loginButton.setEnabled(false);
                                }
                            }
                        }
                    }
                } else {
                    if (loginButton != null) {
                        loginButton.setEnabled(false);
                    }
                }
            }
        });

        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                InputUtils.updateClearButton(passwordInput, clearPasswordButton);
            }
        });

        loginButton = (Button) view.findViewById(R.id.login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The saved name is used only when it is not empty and saved-login mode is on;
                // otherwise the phone field's text is sent.
                if (!TextUtils.isEmpty(prevLoginName) && showPrevLoginName) {
                    ((LoginActivity) getActivity()).login(prevLoginName, passwordInput.getText().toString());
                } else {
                    ((LoginActivity) getActivity()).login(phoneNumberInput.getText().toString(), passwordInput.getText().toString());
                }
            }
        });

        // A tap on the root layout outside the inputs hides the soft keyboard.
        view.findViewById(R.id.login_fragment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 隐藏键盘
                SystemUtils.hideSoftInput(getActivity(), v.getWindowToken());

            }
        });
    }

    /**
     * Returns null when getResources() gives null; otherwise sets the bounds to the intrinsic size
     * so the drawable can be used as a compound drawable.
     */
    private Drawable loadDrawable(int resId) {
        Drawable drawable = null;
        if (getResources() != null) {
            drawable = getResources().getDrawable(resId);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        return drawable;
    }

    private Drawable loadScaledDrawable(int resId) {
        Drawable drawable = null;
        if (getResources() != null) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
            // Halves each side with integer division, so 75x40 becomes 37x20; false turns off
            // filtering.
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, false);
            drawable = new BitmapDrawable(getResources(), bitmap);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        return drawable;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    // Switches on resultCode, not requestCode. Only RESULT_PHONE carrying EXTRA_PHONE fills the
    // phone field.
    switch (resultCode) {
        // The break sits outside the case's braces but still ends the case.
        case RegisterActivity.RESULT_PHONE: {
            if (data != null && data.hasExtra(RegisterActivity.EXTRA_PHONE)) {
                fillPhoneNumber(data.getStringExtra(RegisterActivity.EXTRA_PHONE));
            }
        }
        break;
    }
    }

    /**
     * An empty number leaves the current text in place. In every case the password field is
     * cleared and focused. Setting the number also fires the phone watcher, which can move focus
     * there on its own.
     */
    private void fillPhoneNumber(String phoneNumber) {
        if (!TextUtils.isEmpty(phoneNumber)) {
            phoneNumberInput.setText(phoneNumber);
            phoneNumberInput.setSelection(phoneNumber.length());
        }
        passwordInput.requestFocus();
        passwordInput.setText("");
    }

    /**
     * Reads the field's current text, so the view must already have been created.
     */
    public String getPhoneNumber() {
        return phoneNumberInput.getText().toString();
    }

    /**
     * The parent must be a LinearLayout for these params to apply. The top margin takes marginDp
     * exactly as passed, while left and right are 15 dp and bottom 10 dp, each converted to
     * pixels.
     */
    private static void setContainerMargins(FrameLayout container, int marginDp) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins((int)DensityUtils.dpToPx(15), marginDp, (int)DensityUtils.dpToPx(15), (int)DensityUtils.dpToPx(10));

        container.setLayoutParams(params);
    }

    /**
     * Position 0 shows the register label and any other position shows change account; for
     * example, 1 shows change account. The view must already have been created.
     */
    public void setActionLabel(int position){
      Logger.e("--------------->setCurrentItem------------" + position);
      if(position == 0) {
        changeAccountText.setText(R.string.register_account);
      }else{
        changeAccountText.setText(R.string.change_account);
      }
      changeAccountText.postInvalidate();
    }

    /**
     * Used by the forgot-password link; it passes whatever is in the phone field, which may be
     * empty.
     */
    public void goToResetPassword(){
      RegisterActivity.startResetPassword(getActivity(), getPhoneNumber());
    }
}
