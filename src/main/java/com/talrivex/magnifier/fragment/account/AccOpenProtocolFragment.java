/*
 * Shows the agreements for the last account-opening step and submits step "4" when the confirm
 * button is pressed. The list starts empty; loadAgreements then fetches the agreements and
 * replaces the adapter's items. Tapping a row opens that agreement's url in WebActivity. A
 * successful submission sets RESULT_OK, finishes the host and starts MainActivity with
 * ACC_OPEN_SUCCESS set to true. A failed submission only shows the server message. Back in the
 * title bar launches MainActivity with the value 3 instead of finishing.
 */
package com.talrivex.magnifier.fragment.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.fragment.BaseFragment;
import com.talrivex.magnifier.model.account.AccOpenProtocol;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiUrls;
import unnamed.BaseListAdapter;
import unnamed.DensityUtils;
import unnamed.DeviceUtils;
import unnamed.HttpCallbacks;
import unnamed.LoadingErrorHandler;
import unnamed.RequestBuilder;
import unnamed.ToastUtils;
import unnamed.UserSession;

/**
 * 开户协议页
 */
public class AccOpenProtocolFragment extends BaseFragment implements AdapterView.OnItemClickListener {
  private ListView listView;
  /**
   * Kept as a field so the load callback can replace the list that is shown.
   */
  private ProtocolAdapter adapter;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_acc_open_protocol, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    initViews(view);

    // Must run after initViews, because the load callback writes into the adapter that initViews
    // creates.
    loadAgreements();
  }

  private void initViews(View view) {
    listView = (ListView) view.findViewById(R.id.listView);
    // Starts with an empty list so the ListView has an adapter before any data arrives.
    listView.setAdapter(adapter = new ProtocolAdapter(getActivity(), createEmptyProtocolList()));
    listView.setOnItemClickListener(this);

    Button confirmButton = (Button) view.findViewById(R.id.confirm);
    confirmButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        submitAccountActivation();
      }
    });

    TitleBar titleBar = (TitleBar) view.findViewById(R.id.titleBar);
    titleBar.setOnBackPressedListener(new TitleBar.OnBackPressedListener() {
      @Override
      public void onBackPressed(View v) {
        MainActivity.launch(getActivity(), 3);
      }
    });
  }

  private void loadAgreements() {
    new RequestBuilder()
      .url(ApiUrls.buildUrl("/lt-interface/api/user/getAccountAgreement"))
      .type(new TypeToken<ListResponse<AccOpenProtocol>>() {}.getType())
      .callback(new HttpCallbacks.ResponseCallback<ListResponse<AccOpenProtocol>>() {

        @Override
        public void onResponse(ListResponse<AccOpenProtocol> response) {
          // On a failed reply the list stays empty and no message is shown; network errors go to
          // the default LoadingErrorHandler.
          if (response.isSuccess()) {
            adapter.setProtocols(response.getData());
          }
        }
      })
      .errorHandler(new LoadingErrorHandler())
      .build()
      .send(getClass().getSimpleName());
  }

  private void finishAccountOpen() {
    Activity activity = getActivity();
    // The result has to be set before finish() for it to reach the activity that started the host.
    activity.setResult(Activity.RESULT_OK);
    activity.finish();
    // Uses the activity reference captured above, so MainActivity is started right after the host
    // is told to finish.
    startActivity(new Intent(activity, MainActivity.class).putExtra("ACC_OPEN_SUCCESS", true));
  }

  class ProtocolAdapter extends BaseListAdapter<AccOpenProtocol> {

    public ProtocolAdapter(Context context, List<AccOpenProtocol> list) {
      super(context, list);
    }

    /**
     * Replaces the adapter's list reference with the given list and redraws the rows.
     */
    public void setProtocols(List<AccOpenProtocol> protocols) {
      this.items = protocols;
      notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

      TextView textView = null;
      if (convertView == null) {
        // Rows use the platform's simple_list_item_1 layout; the TextView is kept as the tag so
        // recycled rows skip findViewById.
        convertView = inflate(android.R.layout.simple_list_item_1, parent);
        textView = (TextView) convertView.findViewById(android.R.id.text1);
        convertView.setTag(textView);
      } else {
        textView = (TextView) convertView.getTag();
      }

      // Padding, text size, color and the right-hand icon are applied again on every bind,
      // recycled rows included; the padding is 15 dp converted to pixels.
      int padding = (int) DensityUtils.dpToPx(15);
      textView.setPadding(padding, 0, padding, 0);

      textView.setTextSize(13);
      textView.setTextColor(AccOpenProtocolFragment.this.getResources().getColor(R.color.gray6));

      Drawable drawable = context.getResources().getDrawable(R.drawable.ic_arron_round);
      // setCompoundDrawables draws nothing without bounds; the minimum width and height show the
      // icon at its natural size.
      drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
      textView.setCompoundDrawables(null, null, drawable, null);

      AccOpenProtocol item = items.get(position);
      // The title is wrapped in book-title marks: a title X is shown as 《X》.
      textView.setText("《" + item.title + "》");

      return convertView;
    }
  }

  private List<AccOpenProtocol> createEmptyProtocolList() {
    return new ArrayList<>();
  }

  /**
   * Sends step "4" with the token and device model; only isSuccess is checked and any reply data
   * is ignored.
   */
  private void submitAccountActivation() {
    Map<String,Object> params = new HashMap<>();
    params.put("step", "4");
    params.put("token", UserSession.getInstance().getToken());
    params.put("deviceModel", DeviceUtils.getDeviceModel());
    new RequestBuilder()
      .url(ApiUrls.buildUrl("/lt-interface/api/user/userActiveAccountV1"))
      .params(params)
      .type(new TypeToken<Response>() {}.getType())
      .callback(new HttpCallbacks.ResponseCallback<Response<Object>>() {
        @Override
        public void onResponse(Response<Object> response) {
          if (response.isSuccess()) {
            finishAccountOpen();
          } else {
            ToastUtils.show(response.getMsg());
          }
        }
      })
      .errorHandler(new LoadingErrorHandler(true))
      .build()
      .send(getFragmentName());
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Each row's url goes through ApiUrls.buildUrl before it is opened in a WebActivity with no
    // title bar.
    AccOpenProtocol protocol = (AccOpenProtocol) parent.getItemAtPosition(position);
    // 查看协议
    WebActivity.openNewWebNoTitle(getActivity(), ApiUrls.buildUrl(protocol.url));
  }
}
