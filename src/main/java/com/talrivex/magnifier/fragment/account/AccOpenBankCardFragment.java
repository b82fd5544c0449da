/*
 * Collects the bank and the card number for the third step of account opening and posts them to
 * the server. Tapping the bank name opens BankChooseActivity for a result, which fills in the
 * shown name and `bankCode`. The number field's watcher and `onActivityResult` apply the same rule
 * to the confirm button, so it is enabled whichever of the two the user fills in last. A
 * successful submit finishes the host activity and opens AccOpenProtocolActivity, which the title
 * bar's button also opens without submitting.
 */
package com.talrivex.magnifier.fragment.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.activity.account.accOpen.AccOpenProtocolActivity;
import com.talrivex.magnifier.activity.account.finance.BankChooseActivity;
import com.talrivex.magnifier.fragment.BaseFragment;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.widget.TitleBar;

import java.util.HashMap;

import unnamed.ApiUrls;
import unnamed.UserSession;
import unnamed.RequestBuilder;
import unnamed.LoadingErrorHandler;
import unnamed.SystemUtils;
import unnamed.DeviceUtils;
import unnamed.ResourceStrings;
import unnamed.ToastUtils;
import unnamed.HttpCallbacks;

/**
 * @功能描述： 开户卡号
 */
public class AccOpenBankCardFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Request code passed to `startActivityForResult` for the bank chooser; `onActivityResult`
     * only handles a result that carries this code.
     */
    public final static int bankChooseRequestCode = 999;

    private TextView bankNameView;
    private EditText bankNumberInput;
    private Button confirmButton;
    private TextView tipsView;
    /**
     * Set only from the chooser's result. `validateBankInfo` refuses to submit while it is empty,
     * even if a bank name is shown.
     */
    private String bankCode;

    /**
     * @param realName 实名
     * @return AccOpenBankCardFragment
     */
    public static AccOpenBankCardFragment newInstance(String realName) {

        // The name is stored under "realName", and `showTopTip` reads it back when the view is
        // built.
        AccOpenBankCardFragment fragment = new AccOpenBankCardFragment();
        Bundle args = new Bundle();
        args.putString("realName", realName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_acc_open_bankcard,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * Looks up the views, wires the listeners and builds the top tip. The tips view starts hidden
     * and only appears once a digit is typed.
     */
    private void initViews(View view) {
        bankNameView = (TextView) view.findViewById(R.id.bank_name);
        bankNumberInput = (EditText) view.findViewById(R.id.bank_number);
        confirmButton = (Button) view.findViewById(R.id.confirm);
        tipsView = (TextView) view.findViewById(R.id.tips_show);
        tipsView.setVisibility(View.GONE);
        bankNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The tips view is hidden again when the field is emptied. Otherwise it shows the
                // typed number passed through `ResourceStrings.group` with 4 and a space.
                int length = s.toString().length();
                if (length == 0){
                    tipsView.setVisibility(View.GONE);
                }else {
                    tipsView.setVisibility(View.VISIBLE);
                }
                tipsView.setText(ResourceStrings.group(s.toString(), 4, " "));
                // For example, 15 characters keeps the button disabled, and 16 with a bank chosen
                // enables it. With no bank name the button stays disabled at any length. The bank
                // check reads the view's text, so picking a bank later does not rerun this code,
                // which is why `onActivityResult` recomputes the button.
                if (length < 16 || bankNameView.getText().toString().length() <= 0) {
                    confirmButton.setEnabled(false);
                } else {
                    confirmButton.setEnabled(true);
                }
            }
        });
        confirmButton.setOnClickListener(this);
        TitleBar titleBar = (TitleBar) view.findViewById(R.id.titleBar);
        titleBar.setOnBackPressedListener(new TitleBar.OnBackPressedListener(){

            @Override
            public void onBackPressed(View v) {
                // Hides the keyboard before leaving, then opens MainActivity with 3 instead of
                // popping back.
                SystemUtils.hideSoftInput(getActivity(), v.getWindowToken());
                MainActivity.launch(getActivity(), 3);
            }
        });
        // The title bar's button moves on to the protocol page without submitting the card.
        titleBar.setOnButtonsClickListener(new TitleBar.OnButtonsClickListener() {
            @Override
            public void onButtonClick(View v) {
                goToProtocol();
            }
        });
        bankNameView.setOnClickListener(this);
        showTopTip();
    }

    private void showTopTip() {
        // A missing argument becomes an empty name, so the spans below then cover zero characters.
        String realname = getArguments().getString("realName");
        if (realname == null){
            realname = "";
        }
        String tip = "添加您的充值银行卡信息\n请填写与  ";
        // `start` and `end` bracket the inserted name, so only the name is styled. For a
        // two-character name, `end` is `start` + 2.
        int start = tip.length();
        tip += realname;
        int end = tip.length();
        tip += "  信息一致的储蓄卡";
        SpannableString sp = new SpannableString(tip);
        // The name is drawn at 1.1 times the text size and in the gray6 color. The exclusive flags
        // keep the spans from growing if text is inserted at their edges.
        sp.setSpan(new RelativeSizeSpan(1.1f),start,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray6)),start,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView titleView = (TextView) this.getView().findViewById(R.id.bankTopTip);
        titleView.setText(sp);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only two ids are handled: the bank name and the confirm button.
        if (id == R.id.bank_name){
            Intent intent = new Intent(getActivity(), BankChooseActivity.class);
            startActivityForResult(intent, bankChooseRequestCode);
        }else if (id == R.id.confirm){
            SystemUtils.hideSoftInput(getActivity(), v.getWindowToken());
            validateBankInfo();
        }
    }

    private void validateBankInfo() {
        // Both a shown bank name and a non-empty `bankCode` are required. Otherwise the click does
        // nothing and shows no message.
        if (bankNameView.getText() != null && bankNameView.getText().length() > 0 && !TextUtils.isEmpty(bankCode)){
            submitBankCard();
        }
    }

    private void goToProtocol() {
        // Finishes the host activity and then opens the protocol page.
        getActivity().finish();
        AccOpenProtocolActivity.launch(getActivity());
    }

    private void submitBankCard() {
        HashMap<String,Object> params = new HashMap<>();
        // Step "3" of the same endpoint. The ID card page sends "1" and the photo page sends "2".
        // The number is trimmed here, while the watcher counts the raw text.
        params.put("step","3");
        params.put("token", UserSession.getInstance().getToken());
        params.put("bankCode",this.bankCode);
        params.put("bankNum",bankNumberInput.getText().toString().trim());
        params.put("deviceModel",DeviceUtils.getDeviceModel());

        // The reply is parsed as a plain Response. Success moves on to the protocol page, and a
        // server-side failure shows the server's message. `LoadingErrorHandler(true)` receives
        // request errors, and the request is tagged with this fragment's name.
        new RequestBuilder()
                .url(ApiUrls.buildUrl("/lt-interface/api/user/userActiveAccountV1"))
                .params(params)
                .type(new TypeToken<Response>() {
                }.getType())
                .callback(new HttpCallbacks.ResponseCallback<Response<Object>>() {
                    @Override
                    public void onResponse(Response<Object> response) {
                        if (response.isSuccess()){
                            goToProtocol();
                        }else {
                            ToastUtils.show(response.getMsg());
                        }
                    }
                })
                .errorHandler(new LoadingErrorHandler(true))
                .build()
                .send(getFragmentName());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser leaves the earlier bank and code as they were.
        if (resultCode == Activity.RESULT_OK){
            if (requestCode == bankChooseRequestCode){
                //银行选择
                String bankName = data.getStringExtra("bank");
                bankNameView.setText(bankName);
                bankCode = data.getStringExtra("bankCode");
                // A number typed before the bank was picked counts now, as in the number's watcher.
                confirmButton.setEnabled(bankNumberInput.getText().length() >= 16 && !TextUtils.isEmpty(bankName));
            }
        }
    }
}
