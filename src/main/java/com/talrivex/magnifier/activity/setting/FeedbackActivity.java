/*
 * Feedback form. In onCreate it asks the server for the newest feedback record and shows the
 * reply-history entry if that record has a reply. Each onResume it checks the read state to show
 * or hide a marker dot. Submission uses a GsonRequest with this activity as both listeners, so the
 * BaseRequestActivity callbacks drive the flow: onRequestStart shows progress, and
 * onRequestSuccess or onRequestFailure end it. Input is capped at 500 characters with emoji
 * filtered out, and a remaining-characters counter appears near the limit.
 */
package com.talrivex.magnifier.activity.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseRequestActivity;
import com.talrivex.magnifier.model.newmodel.ReplyRecord;
import com.talrivex.magnifier.model.newmodel.Response;

import java.lang.reflect.Type;
import java.util.Map;

import unnamed.ApiUrls;
import unnamed.EmojiInputFilter;
import unnamed.GsonRequest;
import unnamed.HttpCallbacks;
import unnamed.LoadingErrorHandler;
import unnamed.RequestBuilder;
import unnamed.ToastUtils;
import unnamed.UserSession;

public class FeedbackActivity extends BaseRequestActivity implements View.OnClickListener {
    private EditText feedbackInput;
    private Button submitButton;
    private RelativeLayout replyRecordLayout;
    private RelativeLayout feedbackLayout;
    private TextView wordCountView;

    @Override
    public void onRequestSuccess(Object response) {
        // The base class delivers an untyped result; it is cast and handed to onSubmitResult,
        // which holds the real handling.
        onSubmitResult((Response) response);
    }

    /**
     * Static launcher so callers need only a Context.
     */
    public static void openFeedback(Context context) {
        context.startActivity(new Intent(context, FeedbackActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup order matters: views must exist before initListeners attaches to them.
        parserIntent(getIntent());
        initData();
        initViews(R.layout.activity_feedback);
        initListeners();
        // Runs once per creation, while the read state is refreshed on every resume.
        fetchLatestReply();
    }

    @Override
    protected void onResume() {
        super.onResume();
        fetchReadState();
    }

    private void fetchLatestReply() {
        if (UserSession.getInstance().isLoggedIn()) {
            // page=1 with rows=1 asks only for the newest record; its reply flag decides whether
            // the reply-history entry shows.
            new RequestBuilder().url(ApiUrls.buildUrl(ApiUrls.DeprecatedApiPaths.USER_READ_FEEDBACK_PATH))
                .param("token", UserSession.getInstance().getToken())
                .param("page", 1)
                .param("rows", 1)
                .type(new TypeToken<Response<ReplyRecord>>() {}.getType())
                .callback(new HttpCallbacks.ResponseCallback<Response<ReplyRecord>>() {
                    @Override
                    public void onResponse(Response<ReplyRecord> response) {
                        if (response.isSuccess()) {
                            ReplyRecord replyRecord = response.getData();
                            // A missing or empty list returns early, leaving the entry's
                            // visibility unchanged.
                            if (replyRecord.getOnlist() == null || replyRecord.getOnlist().isEmpty()) {
                                return;
                            }
                            ReplyRecord.ReplyRecordEntity replyRecordEntity = replyRecord.getOnlist().get(0);
                            if (replyRecordEntity.isHaveReply()) {
                                replyRecordLayout.setVisibility(View.VISIBLE);
                            } else {
                                replyRecordLayout.setVisibility(View.GONE);
                            }

                        } else {
                            ToastUtils.show(response.getMsg());
                        }

                    }
                }).errorHandler(new LoadingErrorHandler())
                .build().send(getRequestTag());
        }
    }

    private void fetchReadState() {
        if(UserSession.getInstance().isLoggedIn()){
            new RequestBuilder().url(ApiUrls.buildUrl(ApiUrls.DeprecatedApiPaths.USER_FEEDBACK_IS_READ_PATH))
                    .param("token", UserSession.getInstance().getToken())
                    .type(new TypeToken<Response<ReplyRecord.ReplyRecordIsRead>>(){}.getType())
                    .callback(new HttpCallbacks.ResponseCallback<Response<ReplyRecord.ReplyRecordIsRead>>() {
                        @Override
                        public void onResponse(Response<ReplyRecord.ReplyRecordIsRead> response) {
                            if(response.isSuccess()){
                                // 1 shows the dot and 0 hides it but keeps its space; any other
                                // value changes nothing.
                                if(response.getData().getIsbool() == 1){
                                    findViewById(R.id.iv_found_feedback_round).setVisibility(View.VISIBLE);
                                }else if(response.getData().getIsbool() == 0){
                                    findViewById(R.id.iv_found_feedback_round).setVisibility(View.INVISIBLE);
                                }
                            }else{
                                ToastUtils.show(response.getMsg());
                            }
                        }
                    }).errorHandler(new LoadingErrorHandler())
                    .build().send(getRequestTag());
        }

    }

    private void initListeners() {
        submitButton.setOnClickListener(this);
        replyRecordLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        feedbackInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The trimmed length drives the state: empty disables submit, under 450 hides the
                // counter, and 450 or more shows what is left of 500 (470 characters shows "30").
                // The LengthFilter stops the counter going below 0.
                String text = s.toString().trim();
                if (text.length() == 0) {
                    submitButton.setEnabled(false);
                } else if (text.length() < 450) {
                    if(wordCountView.getVisibility() == View.VISIBLE){
                        wordCountView.setVisibility(View.GONE);
                    }
                    submitButton.setEnabled(true);
                } else if (text.length() >= 450) {
                    if(wordCountView.getVisibility() == View.GONE){
                        wordCountView.setVisibility(View.VISIBLE);
                    }
                    wordCountView.setText((500-text.length()) + "");
                    submitButton.setEnabled(true);
                }
            }
        });
        // Shows the soft keyboard when the input gains focus and hides it when focus leaves.
        final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        feedbackInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    inputMethodManager.showSoftInput(feedbackInput, 0);
                } else {
                    inputMethodManager.hideSoftInputFromWindow(feedbackInput.getWindowToken(), 0);
                }
            }
        });
    }

    @Override
    public void parserIntent(Intent intent) {
        super.parserIntent(intent);
    }

    @Override
    public void initData() {
        super.initData();

    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        feedbackInput = (EditText) this.findViewById(R.id.ed_feedback);
        submitButton = (Button) this.findViewById(R.id.btn_submit_comments);
        replyRecordLayout = (RelativeLayout) this.findViewById(R.id.reply_record_layout);
        feedbackLayout = (RelativeLayout) findViewById(R.id.feedback_layout);
        wordCountView = (TextView) findViewById(R.id.tv_word_count);
        // Filters apply in order: emoji removal first, then the 500-character cap.
        feedbackInput.setFilters(new InputFilter[]{new EmojiInputFilter(), new InputFilter.LengthFilter(500)});

        // Reveals the customer-service phone row for this screen.
        this.findViewById(R.id.customer_service_tel).setVisibility(View.VISIBLE);
    }

    /**
     * 提交反馈意见
     */
    private void submitFeedback() {
        // The URL is built by joining the base URL and the path.
        String requestURL = ApiUrls.getBaseUrl() + ApiUrls.DeprecatedApiPaths.USER_SAVE_FEEDBACK_PATH;
        Type type = new TypeToken<Response<String>>() {
        }.getType();
        Map<String, String> params = new ArrayMap<>();
        params.put("token", UserSession.getInstance().getToken());
        // The feedback is sent untrimmed, exactly as typed.
        params.put("feedback", feedbackInput.getText().toString());
        // Passing this as both listeners routes the result to onRequestSuccess and errors to
        // onRequestFailure.
        addRequest(new GsonRequest(Request.Method.POST, requestURL,
            params, type, this, this));
    }

    @Override
    public void onRequestStart(Request request) {
        super.onRequestStart(request);
        // Shown for every request start. It is dismissed in onSubmitResult or onRequestFailure.
        showProgressDialog();
    }

    public void onSubmitResult(Response<String> response) {
        super.onRequestSuccess(response);
        dismissProgressDialog();
        // On a null or failed response the form stays open for another try; a message is shown
        // only when the response exists.
        if (response == null || !response.isSuccess()) {
            if (response != null) {
                ToastUtils.show(response.getMsg());
            }
            return;
        }

        // The input is cleared and the screen closed only after the user confirms the success
        // dialog.
        showAlertDialog(R.string.feedback_succes, R.string.positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                feedbackInput.setText("");
                finish();
            }
        }, false);
    }

    @Override
    public void onRequestFailure(VolleyError error) {
        super.onRequestFailure(error);
        // An error whose message equals "empty string", ignoring case, is reported to the user as
        // content containing emoji.
        if ("empty string".equalsIgnoreCase(error.getMessage())) {
            ToastUtils.show(R.string.contains_emoji);
        }
        dismissProgressDialog();
    }

    /**
     * Takes a View so it can serve as a click handler; opens the dialer with the customer-service
     * number.
     */
    public void dialCustomerServiceTel(View view) {
        Uri uri = Uri.parse("tel:" + this.getString(R.string.customer_service_number));
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        this.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit_comments:
                submitFeedback();
                break;
            case R.id.reply_record_layout:
                startActivity(new Intent(this, ReplyRecordActivity.class));
                break;
            case R.id.feedback_layout:
                // Giving the surrounding layout focus takes it away from the input, which triggers
                // the focus listener to hide the keyboard.
                if(!feedbackLayout.isFocused()){
                    feedbackLayout.setFocusable(true);
                    feedbackLayout.setFocusableInTouchMode(true);
                    feedbackLayout.requestFocus();
                }
                break;
            default:
                break;
        }
    }
}
