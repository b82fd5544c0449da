package com.talrivex.magnifier.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Shares a text through the apps of the device that take one.
 */
public class ShareUtil {

    private static final ShareUtil INSTANCE = new ShareUtil();

    private String title;
    private String text;

    public static ShareUtil getInstance() {
        return INSTANCE;
    }

    /**
     * The title, the text and a link put after the text; any of them may be null.
     */
    public ShareUtil setContent(String title, String text, String url) {
        this.title = title;
        this.text = (text == null ? "" : text) + (url == null ? "" : url);
        return this;
    }

    public void share(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
