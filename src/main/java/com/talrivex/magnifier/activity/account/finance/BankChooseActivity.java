/*
 * Fetches the bank list from the server, shows each bank by name in a ListView, and hands the
 * tapped bank back to the caller as an activity result before closing. The click listener is set
 * before the request goes out, but rows exist only once a successful reply installs an adapter.
 * Until then, or after a reply that is not a success, the list stays empty, and this callback
 * shows no message of its own.
 */
package com.talrivex.magnifier.activity.account.finance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.model.newmodel.ListResponse;

import java.util.List;

import unnamed.ApiUrls;
import unnamed.HttpCallbacks;
import unnamed.LoadingErrorHandler;
import unnamed.RequestBuilder;

/**
 * Picks a bank from the server's list; the result carries "bank" (its name) and "bankCode".
 */
public class BankChooseActivity extends BaseActivity {

    /**
     * Each item of the server's list is read into one of these through the TypeToken below, so the
     * field names are what the reply is matched against.
     */
    static class Bank {
        String bankName;
        String bankCode;

        /**
         * ArrayAdapter writes each item's toString into text1, so this override is what makes a
         * row show the bank's name rather than an object label.
         */
        @Override
        public String toString() {
            return bankName;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_choose);
        final ListView listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter holds only Bank items, built from the reply, so the cast holds for
                // any row that can be tapped.
                Bank bank = (Bank) parent.getItemAtPosition(position);
                // The caller receives both values and reads them by these keys; RESULT_OK is set
                // only here, so backing out leaves the default result.
                setResult(RESULT_OK, new Intent().putExtra("bank", bank.bankName).putExtra("bankCode", bank.bankCode));
                finish();
            }
        });
        new RequestBuilder<ListResponse<Bank>>()
                .url(ApiUrls.buildUrl("/lt-interface/api/fund/getBankList"))
                .type(new TypeToken<ListResponse<Bank>>() {
                }.getType())
                .callback(new HttpCallbacks.ResponseCallback<ListResponse<Bank>>() {
                    @Override
                    public void onResponse(ListResponse<Bank> response) {
                        // A reply that is not a success leaves the ListView without an adapter.
                        if (response.isSuccess()) {
                            List<Bank> banks = response.getData();
                            // A new adapter is built around the reply's list each time, replacing
                            // any earlier one.
                            listView.setAdapter(new ArrayAdapter<>(BankChooseActivity.this, R.layout.simple_list_item1, R.id.text1, banks));
                        }
                    }
                })
                .errorHandler(new LoadingErrorHandler())
                .build()
                .send(getRequestTag());
    }
}
