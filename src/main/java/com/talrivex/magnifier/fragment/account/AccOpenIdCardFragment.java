/*
 * Collects the real name and the ID card number for the first step of account opening. Each field
 * has a watcher that reads the other field, so the confirm button is enabled only while the name
 * is non-empty and the ID number is exactly 18 characters, whichever was typed last. Confirm
 * checks the number with `ResourceStrings.isValidIdCard` and posts step "1". On success it
 * finishes the host activity and opens AccOpenIdCardPhotoActivity with the trimmed name; on
 * failure it shows the server's message.
 */
package com.talrivex.magnifier.fragment.account;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.activity.account.accOpen.AccOpenIdCardPhotoActivity;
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
 * @功能描述： 开户身份证信息
 */
public class AccOpenIdCardFragment extends BaseFragment{

    /**
     * The name input. Its trimmed text is sent to the server and handed on to the photo page.
     */
    private EditText nameInput;
    private EditText idCardInput;
    private Button confirmButton;
    private TextView tipsView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_acc_open_idcard,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * Both watchers must be registered, because editing one field never reruns the other's check.
     */
    private void initViews(View view) {
        nameInput = (EditText) view.findViewById(R.id.real_nme);
        idCardInput = (EditText) view.findViewById(R.id.id_card);
        confirmButton = (Button) view.findViewById(R.id.confirm);
        tipsView = (TextView) view.findViewById(R.id.tips_show);
        tipsView.setVisibility(View.GONE);
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example, a name with a 17-character ID keeps the button disabled, and 18
                // characters enables it. Lengths count the raw text, while the request sends
                // trimmed text.
                if (s.toString().length() <= 0 || idCardInput.getText().toString().length() != 18){
                    confirmButton.setEnabled(false);
                }else {
                    confirmButton.setEnabled(true);
                }
            }
        });
        idCardInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The tips view hides when the ID field is emptied. Otherwise it shows the number
                // passed through `ResourceStrings.formatIdCard`.
                if (s.toString().length() == 0){
                    tipsView.setVisibility(View.GONE);
                }else {
                    tipsView.setVisibility(View.VISIBLE);
                }
                tipsView.setText(ResourceStrings.formatIdCard(s.toString()));
                if (s.toString().length() != 18 || nameInput.getText().toString().length() <= 0){
                    confirmButton.setEnabled(false);
                }else {
                    confirmButton.setEnabled(true);
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // An 18-character number that fails this check does nothing: no message is shown
               // and the keyboard stays open.
               if (ResourceStrings.isValidIdCard(idCardInput.getText().toString())){
                   SystemUtils.hideSoftInput(getActivity(), v.getWindowToken());
                   submitIdCard();
               }
            }
        });
        TitleBar titleBar = (TitleBar) view.findViewById(R.id.titleBar);
        titleBar.setOnBackPressedListener(new TitleBar.OnBackPressedListener() {
            @Override
            public void onBackPressed(View v) {
                SystemUtils.hideSoftInput(getActivity(), v.getWindowToken());
                MainActivity.launch(getActivity(), 3);
            }
        });
    }

    private void goToPhotoPage() {
        // Finishes the host activity, then opens the photo page with the trimmed name.
        getActivity().finish();
        AccOpenIdCardPhotoActivity.launch(getActivity(),nameInput.getText().toString().trim());
    }

    private void submitIdCard() {
        HashMap<String,Object> params = new HashMap<>();
        // Step "1" of the account-opening endpoint, carrying the session token, the trimmed name
        // and ID number, and the device model.
        params.put("step","1");
        params.put("token", UserSession.getInstance().getToken());
        params.put("userName",nameInput.getText().toString().trim());
        params.put("idCardNum",idCardInput.getText().toString().trim());
        params.put("deviceModel",DeviceUtils.getDeviceModel());

        // Success moves on to the photo page. A server-side failure shows the message from the
        // Response, and request errors go to `LoadingErrorHandler(true)`.
        new RequestBuilder()
                .url(ApiUrls.buildUrl("/lt-interface/api/user/userActiveAccountV1"))
                .params(params)
                .type(new TypeToken<Response>() {
                }.getType())
                .callback(new HttpCallbacks.ResponseCallback<Response<Object>>() {
                    @Override
                    public void onResponse(Response<Object> response) {
                        if (response.isSuccess()){
                            goToPhotoPage();
                        }else {
                            ToastUtils.show(response.getMsg());
                        }
                    }
                })
                .errorHandler(new LoadingErrorHandler(true))
                .build()
                .send(getFragmentName());
    }
}
