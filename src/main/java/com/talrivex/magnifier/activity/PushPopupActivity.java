/*
 * Fills the dialog from the intent extras. Close only finishes; View opens the page for
 * message_type and then finishes.
 */
package com.talrivex.magnifier.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.discover.SysMsgInfoActivity;
import com.talrivex.magnifier.activity.discover.TradingToRemindActivity;
import com.talrivex.magnifier.base.BaseActivity;

/**
 * A pushed message shown as a dialog while the app is in front (UmengManager starts it). "View"
 * opens what the message is about by its message_type, as a click on its notification would.
 */
public class PushPopupActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_popup);
        // A missing title or message key yields null from getString, and the TextView then shows
        // nothing.
        final Bundle extras = getIntent().getExtras();
        ((TextView) findViewById(R.id.push_popup_title)).setText(extras.getString("title"));
        ((TextView) findViewById(R.id.push_popup_message)).setText(extras.getString("message"));
        findViewById(R.id.push_popup_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.push_popup_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String type = extras.getString("message_type");
                if ("1".equals(type)) {
                    Intent intent = new Intent(PushPopupActivity.this, SysMsgInfoActivity.class);
                    // The messageId extra is passed on under the key "id", as the message center
                    // does for system messages.
                    intent.putExtra("id", extras.getString("messageId"));
                    startActivity(intent);
                } else if ("2".equals(type)) {
                    startActivity(new Intent(PushPopupActivity.this, TradingToRemindActivity.class));
                }
                // This runs for every type, so an unknown message_type just closes the dialog.
                finish();
            }
        });
    }
}
