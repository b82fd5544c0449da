/*
 * Shows the first screen of the account-opening flow: a list with one hard-coded Broker row that,
 * when tapped, posts step "0" to the activation endpoint. The server's reply is passed to the host
 * AccOpenActivity. The requesting flag and ClickGuard block further taps until the response or
 * error callback clears the flag. handleStepResponse chooses the next screen from the reply. No
 * step means step 1. A step above 4 only shows a toast. Steps 2 to 4 also pass the user name from
 * bussinessInfo to the activity before showStep is called.
 */
package com.talrivex.magnifier.fragment.account;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.account.AccOpenActivity;
import com.talrivex.magnifier.fragment.BaseFragment;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.account.Broker;
import com.talrivex.magnifier.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiUrls;
import unnamed.BaseListAdapter;
import unnamed.ClickGuard;
import unnamed.DeviceUtils;
import unnamed.HttpCallbacks;
import unnamed.LoadingErrorHandler;
import unnamed.RequestBuilder;
import unnamed.ToastUtils;
import unnamed.UserSession;

/**
 * 开户主页
 */
public class AccOpenMainFragment extends BaseFragment {
  /**
   * Set to true just before the activation request is sent and cleared in both the response and
   * error callbacks; while it is true, taps on the list row do nothing.
   */
  private boolean requesting = false;
  private ListView listView;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_acc_open_main, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    initViews(view);
  }

  private void initViews(View view) {
    listView = (ListView) view.findViewById(R.id.listView);
    // The adapter gets the fixed one-item list from buildBrokerList; nothing here reloads it from
    // the server.
    listView.setAdapter(new BrokerAdapter(getActivity(), buildBrokerList()));
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Broker broker = (Broker) parent.getItemAtPosition(position);
        // Only the entry with id "-1" starts activation, and only when the host is
        // AccOpenActivity, because goToStep and handleStepResponse cast getActivity() to that
        // type.
        if (broker.id.equals("-1")) {
          if (getActivity() instanceof AccOpenActivity && !requesting && !ClickGuard.isFastClick()) {
            submitActiveAccount();
          }
        }
      }
    });

    TitleBar titleBar = (TitleBar) view.findViewById(R.id.titleBar);
    titleBar.setOnBackPressedListener(new TitleBar.OnBackPressedListener() {
      @Override
      public void onBackPressed(View view) {
        getActivity().finish();
      }
    });
  }

  /**
   * Casts the host without checking; it is reached only after the click listener's instanceof
   * check has passed.
   */
  private void goToStep(int step) {
    AccOpenActivity accOpenActivity = (AccOpenActivity) getActivity();
    accOpenActivity.showStep(step);
  }

  /**
   * Sends step "0" with the session token and device model. The reply is typed as a raw JsonObject
   * so that handleStepResponse can read its optional fields.
   */
  private void submitActiveAccount() {
    requesting = true;

    Map<String, Object> params = new HashMap<>();
    params.put("token", UserSession.getInstance().getToken());
    params.put("step", "0");
    params.put("deviceModel", DeviceUtils.getDeviceModel());
    new RequestBuilder()
      .url(ApiUrls.buildUrl("/lt-interface/api/user/userActiveAccountV1"))
      .params(params)
      .type(new TypeToken<Response<JsonObject>>(){}.getType())
      .callback(new HttpCallbacks.ResponseCallback<Response<JsonObject>>(){
        @Override
        public void onResponse(Response<JsonObject> response) {
          // A successful reply with no data is handled like a failure and shows the server
          // message.
          if (response.isSuccess() && response.hasData()) {
            handleStepResponse(response.getData());
          } else {
            ToastUtils.show(response.getMsg());
          }
          // Cleared after the reply is handled, whether a step was shown or a toast was raised, so
          // the next tap can send again.
          requesting = false;
        }
      })
      .errorHandler(new LoadingErrorHandler(true) {
        @Override
        public void onError(VolleyError error) {
          // Clears the flag after the base error handling runs, so a failed request does not block
          // later taps.
          super.onError(error);
          requesting = false;
        }
      })
      .build()
      .send(getFragmentName());
  }

  /**
   * Examples: {"step":3,"bussinessInfo":{"userName":"a"}} sets the name and then calls
   * showStep(3); {"step":5} only shows a toast and stays here; {} calls showStep(1).
   */
  private void handleStepResponse(JsonObject data) {
    if (data.has("step")) {
      int step = data.get("step").getAsInt();
      if (step > 4) {
        ToastUtils.show("已完成开户");
      } else {
        // Steps 1 or lower, including 0, go straight to goToStep with no user name.
        if (step > 1) {
          JsonObject bussinessInfo = data.getAsJsonObject("bussinessInfo");
          if (bussinessInfo != null) {
            // When bussinessInfo is present it must contain a string userName, because the value
            // is read without checking.
            String userName = bussinessInfo.get("userName").getAsString();
            ((AccOpenActivity)getActivity()).setUserName(userName);
          }
        }

        goToStep(step);
      }
    } else {
      goToStep(1);
    }
  }

  private List<Broker> buildBrokerList() {
    List<Broker> list = new ArrayList<>();

    Broker league = new Broker();
    {
      // The id "-1" is the value the click listener checks before it starts activation.
      league.id = "-1";
      league.name = "联盟证券";
      league.intro = "海外券商 享受至高资金利用率";
      league.header = "全品种海外资金账户";
      league.nameEn = "League Trade";
    }
    list.add(league);

    return list;
  }

  /**
   * Binds each Broker to listitem_acc_open_list and keeps a view holder in the row's tag.
   */
  static class BrokerAdapter extends BaseListAdapter<Broker> {

    public BrokerAdapter(Context context, List<Broker> items) {
      super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      Broker item = items.get(position);

      BrokerViewHolder holder = null;

      // A new row is inflated and its holder is stored in the tag; a recycled row gets the holder
      // back, so findViewById runs only once per row view.
      if (convertView == null) {
        convertView = inflate(R.layout.listitem_acc_open_list, parent);
        holder = new BrokerViewHolder(convertView);
        convertView.setTag(holder);
      } else {
        holder = (BrokerViewHolder) convertView.getTag();
      }

      // All four texts are set on every bind, so a recycled row never keeps the values of an
      // earlier item.
      holder.headerText.setText(item.header);
      holder.nameText.setText(item.name);
      holder.nameEnText.setText(item.nameEn);
      holder.introText.setText(item.intro);

      return convertView;
    }

    class BrokerViewHolder {
      private ImageView logoImage;
      private TextView headerText;
      private TextView nameText;
      private TextView nameEnText;
      private TextView introText;

      public BrokerViewHolder(View root) {
        headerText = (TextView) root.findViewById(R.id.header);
        nameText = (TextView) root.findViewById(R.id.name);
        nameEnText = (TextView) root.findViewById(R.id.name_en);
        introText = (TextView) root.findViewById(R.id.intro);
        logoImage = (ImageView) root.findViewById(R.id.logo);
      }
    }
  }
}
